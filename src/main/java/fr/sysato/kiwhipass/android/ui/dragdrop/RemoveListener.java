package fr.sysato.kiwhipass.android.ui.dragdrop;

/**
 * Listen to remove events
 */
public interface RemoveListener {
    /**
     * which identifies the item that is being removed.
     */
    void onRemove(int which);
}
