/*
 * Base for transaction-list fragments that get TransactionListener callbacks and must implement
 * reload.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import com.actionbarsherlock.app.SherlockFragment;

import fr.sysato.kiwhipass.android.ui.listeners.TransactionListener;

public abstract class MyTransactionsFragment extends SherlockFragment implements TransactionListener {
    public abstract void reload();
}
