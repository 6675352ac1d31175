/*
 * Declares callbacks for the start of a drag, each move with its coordinates and list, and its
 * end.
 */
package fr.sysato.kiwhipass.android.ui.dragdrop;

import android.view.View;
import android.widget.ListView;

/**
 * Listen to drag events
 */
public interface DragListener {

    void onStartDrag(View itemView);

    void onDrag(int x, int y, ListView listView);

    void onStopDrag(View itemView);

}
