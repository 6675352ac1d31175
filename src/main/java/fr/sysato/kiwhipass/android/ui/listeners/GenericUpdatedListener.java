package fr.sysato.kiwhipass.android.ui.listeners;

/**
 * Generic callback: typed result on success, integer resource id on error.
 */
public interface GenericUpdatedListener<T> {

    public void onError(int resId);

    public void onSuccess(T result);

}
