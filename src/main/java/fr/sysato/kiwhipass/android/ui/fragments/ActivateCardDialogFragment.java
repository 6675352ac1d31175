/*
 * Shows a dialog where the user types a card number and a five-character validation code, checks
 * both locally, and starts an ActivateCardTask to link the card to the account passed in the
 * arguments. create packs the account and card into the arguments, onCreate unpacks them, and
 * onCreateDialog builds the form; its OK button runs fieldsErrors and then either launches the
 * task or shows a warning. The host activity must implement ActivateCardTask.ActivateCardListener:
 * onAttach stores it, the task reports to it, and the warning dialogs call its retry method.
 * Screen views and button clicks are sent to the application's analytics tracker.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.backend.tasks.ActivateCardTask;
import fr.sysato.kiwhipass.android.ui.listeners.GenericUpdatedListener;
import fr.sysato.kiwhipass.android.utils.ConnectivityUtils;

public class ActivateCardDialogFragment extends DialogFragment implements GenericUpdatedListener {

    /**
     * Account read from the arguments in onCreate and handed to the activation task; it stays null
     * if the fragment has no arguments.
     */
    private Account currentAccount;
    private Card card;
    /**
     * Inflated dialog content, kept so the OK handler can take a Context from it for the network
     * check and the error toast.
     */
    private View view;
    private Context context;
    private EditText validationCodeET;
    private EditText cardNumberET;
    /**
     * String.matches needs the whole input to fit, so the code must be exactly five ASCII letters
     * or digits: "A1b2C" passes, while "A1b2" and "A1b2C3" fail.
     */
    private static final String validationCodePattern = "[a-zA-Z\\d]{5}";
    private static final String EXTRA_ACCOUNT = "activate_card.extras.account";
    private static final String EXTRA_CARD = "activate_card.extras.card";
    /**
     * Host activity cast in onAttach; it is passed to the task and receives retry requests after
     * rejected input.
     */
    private ActivateCardTask.ActivateCardListener listener;

    /**
     * method to create fragments for ActivateCard
     * @param currentAccount Current account to which the card will be linked
     * @param myCard Card to be activated
     * @return the newly created fragments
     */
    public static ActivateCardDialogFragment create(Account currentAccount, Card myCard) {
        // Values go into the arguments Bundle rather than into fields so they survive the system
        // recreating the fragment.
        ActivateCardDialogFragment fragment = new ActivateCardDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ACCOUNT, currentAccount);
        args.putParcelable(EXTRA_CARD, myCard);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Just to be sure ...
        context = getActivity();

        // Without arguments the account and card stay null, and a later task would receive a null
        // account.
        if (getArguments() != null) {
            currentAccount = getArguments().getParcelable(EXTRA_ACCOUNT);
            card = getArguments().getParcelable(EXTRA_CARD);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container; the two
        // fields are looked up once here and read again on each OK click.
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_activate_card, null);
        cardNumberET = (EditText) view.findViewById(R.id.editTextCardNumber);
        validationCodeET = (EditText) view.findViewById(R.id.editTextValidationCode);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setMessage(R.string.activateCard)
                .setPositiveButton(R.string.valid, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
                                           getString(R.string.kiwhi_analytics_event_android_activer_ma_carte_valider));
                        // fieldsErrors checks the card number before the code, so when both are
                        // bad only the card-number warning appears (result 1).
                        switch (fieldsErrors()) {
                            case 0:
                                // The progress dialog is passed to the task without being shown
                                // here; making it non-cancelable means a back press cannot close
                                // it once it is shown.
                                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage(getActivity().getText(R.string.activatingCard));
                                progressDialog.setCancelable(false);

                                // create the card
                                Card card = new Card(cardNumberET.getText().toString(),
                                        validationCodeET.getText().toString());
                                // Without a connection no task starts and only a toast appears,
                                // while the form itself has already closed, because clicking an
                                // AlertDialog button dismisses it.
                                ConnectivityUtils isInternetOn = new ConnectivityUtils();

                                // check for Internet status
                                if (isInternetOn.isNetworkAvailable(view.getContext())) {
                                    // create Async and execute it
                                    ActivateCardTask task = new ActivateCardTask(getActivity(), progressDialog, listener, currentAccount, card);
                                    task.execute();
                                }  else {
                                    ConnectivityUtils.showConnexionErrorMessageToast(ActivateCardDialogFragment.this.view.getContext());
                                }
                                break;
                            case 1:
                                // Since the form is already dismissed, each warning's OK button
                                // gives the host a chance to show the form again through the retry
                                // callback.
                                notifyInvalidCardNumber();
                                break;
                            case 2:
                                notifyInvalidCode();
                                break;
                            default:
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
                                           getString(R.string.kiwhi_analytics_event_android_activer_ma_carte_annuler));
                        dialog.cancel();
                    }
                }).create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen counts as another screen view.
        KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_activer_ma_carte));
    }

    /**
     * Alert for a code that is not five letters or digits; its OK button hands this fragment to
     * the host's onRetryActivateCardClick.
     */
    private void notifyInvalidCode() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.invalidCode)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRetryActivateCardClick(ActivateCardDialogFragment.this);
                    }
                })
                .create();

        alertDialog.show();
    }

    private void notifyInvalidCardNumber() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.invalidCardNumber)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRetryActivateCardClick(ActivateCardDialogFragment.this);
                    }
                })
                .create().show();
    }

    /**
     * onAttach runs before onCreate and before any click, so listener is set before the buttons
     * can use it; a host without the interface fails at once with a ClassCastException that names
     * the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ActivateCardListener so we can send events to the host
            listener = (ActivateCardTask.ActivateCardListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ActivateCardDialogListener");
        }
    }

    /**
     * Rejects only an empty card number; any non-empty text, spaces included, is accepted.
     */
    private boolean isCardNumberValid() {
        String cardNumber = cardNumberET.getText().toString();

        return !(cardNumber == null || cardNumber.length() == 0);
    }

    private boolean isCodeValid() {
        String validationCode = validationCodeET.getText().toString();

        return (validationCode != null && validationCode.matches(validationCodePattern));
    }

    /**
     * Returns 0 when both fields are acceptable, 1 for an empty card number and 2 for a bad code;
     * the switch in the OK handler maps these results to the task or to a warning.
     */
    private int fieldsErrors() {
        if (!isCardNumberValid()) {
            return 1;
        }
        if (!isCodeValid()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onSuccess(Object object) {
        ConnectivityUtils.showConnexionErrorMessageToast(context);
    }

    @Override
    public void onError(int errorMessageId) {
        ConnectivityUtils.showConnexionErrorMessageToast(context);
    }
}
