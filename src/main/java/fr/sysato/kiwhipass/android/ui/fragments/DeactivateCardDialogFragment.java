/*
 * The account travels as a Parcelable in the fragment arguments, so it is rebuilt after a
 * recreation; onAttach takes the listener from the host activity before the dialog is built. The
 * Valid button maps the selected spinner label back to its reason code and starts the task with a
 * fresh non-cancelable progress dialog; Cancel only closes the dialog.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.Reason;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.tasks.DeactivateCardTask;
import fr.sysato.kiwhipass.android.ui.adapters.ReasonAdapter;

/**
 * Dialog that asks why the card is deactivated (loss, theft, other), then runs DeactivateCardTask
 * with that reason's code for the account from the arguments. The host activity must implement
 * DeactivateCardTask.DeactivateCardListener.
 */
public class DeactivateCardDialogFragment extends DialogFragment {

    /**
     * Bundle key for the account; create writes it and onCreate reads it.
     */
    private static final String EXTRA_ACCOUNT = "deactivate_card.extras.account";
    private Account currentAccount;
    private Spinner reasonSpinner;
    private DeactivateCardTask.DeactivateCardListener listener;

    /**
     * Use this instead of the constructor so the account lives in the arguments, which Android
     * keeps when it rebuilds the fragment.
     */
    public static DeactivateCardDialogFragment create(Account currentAccount) {
        DeactivateCardDialogFragment fragment = new DeactivateCardDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ACCOUNT, currentAccount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments currentAccount stays null and the task receives null.
        if (getArguments() != null) {
            currentAccount = getArguments().getParcelable(EXTRA_ACCOUNT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // null root because the AlertDialog supplies the parent when setView attaches the layout.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_deactivate_card, null);
        reasonSpinner = (Spinner) view.findViewById(R.id.spinnerReason);
        reasonSpinner.setAdapter(new ReasonAdapter(getActivity(), android.R.layout.simple_spinner_item, Reason.getValues()));

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setMessage(R.string.deactivateCard)
                .setPositiveButton(R.string.valid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getActivity().getText(R.string.deactivatingCard));
                        // Back cannot dismiss it; the dialog is passed to the task rather than
                        // shown here.
                        progressDialog.setCancelable(false);

                        // Reads the label of the selected item and asks Reason for the matching
                        // code; the spinner needs at least one item, or getSelectedItem returns
                        // null and toString throws.
                        String reason = Reason.getReasonCode(reasonSpinner.getSelectedItem().toString());
                        new DeactivateCardTask(getActivity(), progressDialog, listener, currentAccount, reason).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, not when the task ends, and the rethrow adds which
            // activity lacks the interface.
            listener = (DeactivateCardTask.DeactivateCardListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DeactivateCardListener");
        }
    }
}
