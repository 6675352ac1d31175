package fr.sysato.kiwhipass.android.ui.listeners;

import fr.sysato.kiwhipass.android.backend.model.Account;

/**
 * Account-creation callback: an Account on success, a resource id on error.
 */
public interface CreateAccountListener extends GenericUpdatedListener<Account> {
}
