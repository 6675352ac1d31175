/*
 * Screen fragment for a new account that collects an email address twice and a password twice and
 * checks them in a fixed order. On success it hands the first email and password to the host
 * activity through CreateLoginEventListener.onCreateLogin. create stores an optional account in
 * the arguments, onCreate reads it, and onCreateView pre-fills both email fields with its email.
 * onActivityCreated wires the next button, which runs areCredentialsValid; a failed check shows a
 * toast and moves focus to the field at fault.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;

public class CreateLoginFragment extends SherlockFragment {
    private EditText login1;
    private EditText login2;
    private EditText pass1;
    private EditText pass2;
    private View currentView;
    // The pattern for e-mail addresses
    private final static String EMAIL_PATTERN = "^(([A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+.?)*[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)@(([A-Za-z0-9-_]+.?)*[A-Za-z0-9-_]+)\\.[A-Za-z]{2,}$";
    // The pattern for passwords: at least 6 letters or digits
    private final static String PASSWORD_PATTERN = "[\\d[a-z][A-Z]]{6,}";
    private static final String EXTRA_ACCOUNT = "create_login.extras.account";
    /**
     * Optional account from the arguments; when present, its email pre-fills both address fields.
     */
    private Account currentAccount;

    /**
     * method to create fragments for Account creation
     * @param currentAccount Account to be edited
     * @return the newly created fragment
     */
    public static CreateLoginFragment create(Account currentAccount) {
        CreateLoginFragment fragment = new CreateLoginFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ACCOUNT, currentAccount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentAccount = getArguments().getParcelable(EXTRA_ACCOUNT);
        }
    }

    public interface CreateLoginEventListener {
        void onCreateLogin(String email, String password);
    }

    /**
     * Host activity cast in onAttach; it receives the credentials once validation passes.
     */
    private CreateLoginEventListener listener;

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so each return to the screen counts again.
        KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_creation_nouveau_compte));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to container itself.
        currentView = inflater.inflate(R.layout.create_login, container, false);
        login1 = (EditText)currentView.findViewById(R.id.editTextMail);
        login2 = (EditText)currentView.findViewById(R.id.editTextMailConfirm);
        pass1 = (EditText)currentView.findViewById(R.id.editTextPassword);
        pass2 = (EditText)currentView.findViewById(R.id.editTextPasswordConfirm);

        // Both fields get the same email, so the confirmation check passes unless the user edits
        // one of them.
        if (currentAccount != null) {
            Log.e("2-currentAccount", currentAccount.getLogin() + "");
            login1.setText(currentAccount.getEmail());
            login2.setText(currentAccount.getEmail());
        }

        return currentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CreateLoginEventListener so we can send events to the host
            listener = (CreateLoginEventListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement CreateLoginEventListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // currentView comes from onCreateView, which the lifecycle runs before onActivityCreated;
        // if the layout has no such button, no handler is set and the form cannot be submitted.
        Button nextButton = (Button) currentView.findViewById(R.id.createAccountNextButton);
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
                                                           getString(R.string.kiwhi_analytics_event_android_creation_nouveau_compte_valider));
                    // Only the first email and password fields are sent, since validation has
                    // already required the confirmations to equal them.
                    if (areCredentialsValid()) {
                        Log.i("LOGGERNAME", "areCredentialsValid OUT");
                        String email = login1.getText().toString();
                        String password = pass1.getText().toString();

                        listener.onCreateLogin(email, password);
                    }
                    Log.i("LOGGERNAME","areCredentialsValid OUT");
                }
            });
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The checks form an else-if chain, so only the first failure is reported: one toast, focus
     * moved to that field, and false returned. The order is first email format, first email
     * non-empty, second email format, second email non-empty and equal to the first, password
     * non-empty, password pattern, and confirmation non-empty and equal. For example, matching
     * emails with the password "abc12" fail the pattern check, which shows passInvalid and focuses
     * the first password field.
     */
    private boolean areCredentialsValid() {
        boolean value = false;
        String login1Str = login1.getText().toString();
        String login2Str = login2.getText().toString();
        String pass1Str = pass1.getText().toString();
        String pass2Str = pass2.getText().toString();

        // Patterns.EMAIL_ADDRESS is the platform's built-in address matcher; an empty first email
        // already fails here, with the emailWrong message.
        if (!Patterns.EMAIL_ADDRESS.matcher(login1Str).matches()) {
            Toast.makeText(getActivity(), getText(R.string.emailWrong),
                    Toast.LENGTH_LONG).show();
            login1.requestFocus();
        } else if ( !(login1Str != null && login1Str.length() != 0) ) {
                    Toast.makeText(getActivity(), getText(R.string.emailVoid),
                            Toast.LENGTH_LONG).show();
                    login1.requestFocus();
        } else if (!(login2Str == null || Patterns.EMAIL_ADDRESS.matcher(login2Str).matches())) {
                    Toast.makeText(getActivity(), getText(R.string.emailWrong),
                            Toast.LENGTH_LONG).show();
                    login2.requestFocus();
        } else if (!(login2Str != null && login2Str.length() != 0) || !login2Str.equals(login1Str)) {
            Toast.makeText(getActivity(), getText(R.string.emailMismatch),
                    Toast.LENGTH_LONG).show();
            login2.requestFocus();
        } else if (!(pass1Str != null && pass1Str.length() != 0)) {
            Toast.makeText(getActivity(), getText(R.string.passInvalid),
                    Toast.LENGTH_LONG).show();
            pass1.requestFocus();
        } else if(!pass1Str.matches(PASSWORD_PATTERN)) {
            // Reached when the password is non-empty but fails PASSWORD_PATTERN, whose nested
            // classes form a union of digits and ASCII letters: "abc123" passes, "abc12" is too
            // short, and "abc12!" contains a symbol.
            Toast.makeText(getActivity(), getText(R.string.passInvalid),
                    Toast.LENGTH_LONG).show();
            pass1.requestFocus();
        } else if (!(pass2Str != null && pass2Str.length() != 0) || !pass2Str.equals(pass1Str)) {
            Toast.makeText(getActivity(), getText(R.string.password_mismatch),
                    Toast.LENGTH_LONG).show();
            pass2.requestFocus();
        } else value = true;

        return value;
    }
}
