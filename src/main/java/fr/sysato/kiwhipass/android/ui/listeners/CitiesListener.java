package fr.sysato.kiwhipass.android.ui.listeners;

/**
 * Callback whose success and error each deliver an integer resource id.
 */
public interface CitiesListener extends GenericUpdatedListener<Integer> {
    public void onSuccess(Integer resId);

}
