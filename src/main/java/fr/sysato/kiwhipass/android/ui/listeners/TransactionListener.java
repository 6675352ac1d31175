package fr.sysato.kiwhipass.android.ui.listeners;

import fr.sysato.kiwhipass.android.backend.model.Account;

/**
 * Transaction callback: an integer or an Account on success, resource id on error.
 */
public interface TransactionListener extends GenericUpdatedListener<Integer> {

    public void onSuccess(Account newAccount);

}
