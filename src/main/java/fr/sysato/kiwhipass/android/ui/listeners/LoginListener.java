package fr.sysato.kiwhipass.android.ui.listeners;

import fr.sysato.kiwhipass.android.backend.model.Account;

/**
 * Login callback: an Account on success, a resource id on error.
 */
public interface LoginListener extends GenericUpdatedListener<Account> {

}
