/*
 * Shows a dialog with a password field and its confirmation. When both are non-empty and equal, it
 * writes the new password into the account from the arguments and starts a ChangePasswordTask with
 * a non-cancelable progress dialog. Otherwise a warning appears whose OK button asks the host
 * activity, through ChangePasswordDialogListener, to retry. create stores the account in the
 * arguments, onCreate reads it back, and onAttach requires the host to implement the listener;
 * button clicks and screen views go to the application's analytics tracker.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.tasks.ChangePasswordTask;

public class ChangePasswordDialogFragment extends DialogFragment {

    private View view;
    private EditText firstPassET;
    private EditText secondPassET;
    private static final String EXTRA_ACCOUNT = "change_password.extras.account";
    private Account currentAccount;
    /**
     * Set in onAttach from the host activity and used only by the warning's OK button.
     */
    private ChangePasswordDialogListener listener;

    /**
     * Implemented by the host activity; because a button click closes this dialog, the callback
     * gives the host a way to show the form again after a warning.
     */
    public interface ChangePasswordDialogListener {
        void onRetryPasswordChangeClick(DialogFragment dialog);
    }

    /**
     * method to create fragments for Account settings
     * @param currentAccount Account to be edited
     * @return the newly created fragment
     */
    public static ChangePasswordDialogFragment create(Account currentAccount) {
        // The account goes into the arguments Bundle so it survives the fragment being recreated.
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ACCOUNT, currentAccount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments currentAccount stays null, and the OK handler would then fail on
        // setPassword.
        if (getArguments() != null) {
            currentAccount = getArguments().getParcelable(EXTRA_ACCOUNT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        view = inflater.inflate(R.layout.dialog_change_password, null);
        // Both fields are read on each OK click: by isPasswordValid, and the first one again for
        // the new value.
        firstPassET = (EditText) view.findViewById(R.id.editTextPassword);
        secondPassET = (EditText) view.findViewById(R.id.editTextPasswordConfirm);

        // Set listeners
        builder.setView(view)
                // Add action buttons
                .setMessage(R.string.changingMdp)
                .setPositiveButton(R.string.valid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
                                getString(R.string.kiwhi_analytics_event_android_change_mot_de_passe_valider));
                        // Validation happens before anything is sent, and on failure no task
                        // starts.
                        if (isPasswordValid()) {
                            ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getActivity().getText(R.string.changingPasswordInProgress));
                            progressDialog.setCancelable(false);

                            // The account object is updated in place and then passed to the task,
                            // which therefore receives it already carrying the new password.
                            currentAccount.setPassword(firstPassET.getText().toString());

                            ChangePasswordTask task = new ChangePasswordTask(getActivity(), progressDialog, currentAccount);
                            task.execute();
                        } else {
                            notifyMismatch();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
                                getString(R.string.kiwhi_analytics_event_android_change_mot_de_passe_annuler));
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_change_mot_de_passe));
    }

    /**
     * Accepts only two identical non-empty strings: "abc"/"abc" passes, while "abc"/"abd" and
     * ""/"" fail. No length or character rules apply beyond non-emptiness.
     */
    private boolean isPasswordValid() {

        String password = firstPassET.getText().toString();
        String passwordConfirm = secondPassET.getText().toString();

        return password != null && password.length() > 0 && passwordConfirm != null && passwordConfirm.length() > 0 && password.equals(passwordConfirm);
    }

    /**
     * Shown for any validation failure, empty fields included, with the mismatch text; its OK
     * button calls the host's onRetryPasswordChangeClick with this fragment.
     */
    private void notifyMismatch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.warning)
                .setMessage(R.string.password_mismatch)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRetryPasswordChangeClick(ChangePasswordDialogFragment.this);
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Runs before onCreate and any click, so listener is set by the time the warning can use it; a
     * host without the interface fails at once with a ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ChangePasswordDialogListener so we can send events to the host
            listener = (ChangePasswordDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ChangePasswordDialogListener");
        }
    }
}
