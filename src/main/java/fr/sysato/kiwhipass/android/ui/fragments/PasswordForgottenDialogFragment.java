/*
 * Collects an email in an alert dialog and, when it is not empty, sends an Account holding only
 * that email to ResendPasswordTask, together with a progress dialog the user cannot cancel.
 * onAttach stores the host activity as the listener before the dialog is built. onCreateDialog
 * inflates the layout and keeps its email field, so the positive button's handler can read it
 * later. An empty field opens a separate warning instead, and that warning's OK reports back to
 * the listener.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.tasks.ResendPasswordTask;

/**
 * Dialog that asks for the account's email and runs ResendPasswordTask with it. An empty email
 * shows an alert whose OK hands control back to the host, which must implement
 * PasswordForgottenListener.
 */
public class PasswordForgottenDialogFragment extends DialogFragment {

    /**
     * Assigned each time onCreateDialog inflates the layout and read when the positive button is
     * clicked.
     */
    private EditText emailET;
    /**
     * Set in onAttach, which runs before onCreateDialog, and read only from the empty-email
     * warning's OK button.
     */
    private PasswordForgottenListener listener;

    /**
     * Called after the user acknowledges the empty-email alert, with this fragment as the argument.
     */
    public interface PasswordForgottenListener {
        void onRetryPasswordForgottenClick(DialogFragment dialog);
    }

    public static PasswordForgottenDialogFragment create() {
        return new PasswordForgottenDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_password_forgotten, null);
        emailET = (EditText) view.findViewById(R.id.editTextMail);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setMessage(R.string.passwordForgotten)
                .setPositiveButton(R.string.valid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String email = emailET.getText().toString();
                        // Only the length is checked, so text made only of spaces, such as a
                        // single space with length 1, is still sent as an email.
                        if (email.length() > 0) {
                            ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getActivity().getText(R.string.resendingPassword));
                            // This code never calls show on it; it goes to the task with the
                            // account, and setCancelable(false) keeps Back from dismissing it.
                            progressDialog.setCancelable(false);

                            Account account = new Account();
                            account.setEmail(email);
                            new ResendPasswordTask(getActivity(), progressDialog, account).execute();
                        } else {
                            // AlertDialog buttons dismiss their dialog, so the form is already
                            // closing when this warning opens.
                            notifyEmptyEmail();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
    }

    private void notifyEmptyEmail() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.emailVoid)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes this fragment so the host can tell which dialog the retry is for.
                        listener.onRetryPasswordForgottenClick(PasswordForgottenDialogFragment.this);
                    }
                })
                .create().show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail as soon as the fragment
            // attaches, not only when the user reaches the empty-email warning; the rethrown
            // exception names the activity.
            listener = (PasswordForgottenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PasswordForgottenListener");
        }
    }
}
