package fr.sysato.kiwhipass.android.ui.dragdrop;

/**
 * Listen to drop events
 */
public interface DropListener {
    /**
     * Reports a drop as a move from one position to another.
     */
    void onDrop(int from, int to);
}
