/*
 * Drives account creation from the home screen through its two steps. The first step is a form
 * with the email and password and their confirmations. The second is FillAccountFragment with
 * personal details, where leaving the zip field asks the backend server for that zip code's
 * cities. Each test opens a fresh creation screen and fills the steps with helpers. It then checks
 * either the toast a rule shows or, on success, the result handed back to home and a later sign-in
 * with the new account.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.ui.activities.AuthActivity;
import fr.sysato.kiwhipass.android.ui.activities.CreateAccountActivity;
import fr.sysato.kiwhipass.android.ui.activities.HomeActivity;
import fr.sysato.kiwhipass.android.ui.fragments.FillAccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating an account, then signing in with it. */
public class CreateAccountTest extends AppTestCase {

    /**
     * Kept so a test can hand the creation screen's result back to it.
     */
    private HomeActivity home;
    private CreateAccountActivity create;

    private void openCreation() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeCreateAccountButton).performClick();
        create = next(home, CreateAccountActivity.class);
    }

    /**
     * Despite its name, fills the first step and presses Next; a refused field shows a toast and
     * keeps the first step on screen.
     */
    private void login(String mail, String mailConfirm, String password, String passwordConfirm) {
        setText(R.id.editTextMail, mail);
        setText(R.id.editTextMailConfirm, mailConfirm);
        setText(R.id.editTextPassword, password);
        setText(R.id.editTextPasswordConfirm, passwordConfirm);
        create.findViewById(R.id.createAccountNextButton).performClick();
        // Lets work posted by the button run before the caller looks at the toast or the next
        // step.
        idle();
    }

    private void setText(int id, String text) {
        ((EditText) create.findViewById(id)).setText(text);
    }

    /** Types the zip code and leaves the field, which looks its cities up. */
    private void zipCode(String zip) {
        EditText field = (EditText) create.findViewById(R.id.editTextPostalCode);
        field.setText(zip);
        // Calling the listener with hasFocus false acts as if focus had left the field; the lookup
        // answers asynchronously, so callers wait for the city list.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private void pickBirthDate(int year, int month, int day) {
        create.findViewById(R.id.editTextBirthDate).performClick();
        // The click opens a date picker, which is then the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so (1985, 2, 5) is 5 March 1985, which the success test
        // expects to see as 05/03/85.
        picker.updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void fillPersonalDetails(String zip) {
        ((Spinner) create.findViewById(R.id.spinnerCivility)).setSelection(1);
        setText(R.id.editTextLastName, "Leroy");
        setText(R.id.editTextFirstName, "Claire");
        setText(R.id.editTextAddress, "4 avenue de la Gare");
        zipCode(zip);
        // Two entries mean the lookup for the zip code has filled the list; index 1 is the city
        // the success test expects to read Domérat.
        waitFor(() -> ((Spinner) create.findViewById(R.id.spinnerCity)).getCount() == 2);
        ((Spinner) create.findViewById(R.id.spinnerCity)).setSelection(1);
        setText(R.id.editTextPhone, "0470123456");
        pickBirthDate(1985, 2, 5);
        setText(R.id.editTextBirthLocation, "03");
    }

    /**
     * Presses the second step's finish button; unlike Activity.finish, it does not close the
     * screen.
     */
    private void finish() {
        create.findViewById(R.id.createAccountFinishButton).performClick();
    }

    @Test
    public void newAccountIsCreatedAndThenSignsIn() {
        openCreation();
        login("claire.leroy@example.fr", "claire.leroy@example.fr", "motdepasse1", "motdepasse1");
        fillPersonalDetails("03100");
        assertEquals("Domérat", ((Spinner) create.findViewById(R.id.spinnerCity)).getSelectedItem());
        assertEquals("05/03/85", ((EditText) create.findViewById(R.id.editTextBirthDate)).getText().toString());
        ((CheckBox) create.findViewById(R.id.checkBoxAcceptCgu)).setChecked(true);
        finish();

        waitFor(() -> create.isFinishing());
        // 56875 is the code the creation screen returns on success; giveResult passes it to home,
        // which then opens the sign-in screen.
        assertEquals(56875, shadowOf(create).getResultCode());
        giveResult(home, create);
        next(home, AuthActivity.class);

        // Forgetting the locally stored account means the city and birth date checked below come
        // from signing in, not from what creation stored.
        AccountManager.getInstance().clearAccount(context);
        signIn("claire.leroy@example.fr", "motdepasse1");
        assertEquals("Domérat", AccountManager.getInstance().getAccount(context).getCity());
        // The stored birth date keeps the full year 1985 even though the form shows only two
        // digits.
        assertEquals("05/03/1985", new java.text.SimpleDateFormat("dd/MM/yyyy")
                .format(AccountManager.getInstance().getAccount(context).getBirthDate()));
    }

    @Test
    public void loginRulesStopAtTheFirstWrongField() {
        openCreation();
        login("not-an-email", "not-an-email", "motdepasse1", "motdepasse1");
        assertEquals(create.getString(R.string.emailWrong), ShadowToast.getTextOfLatestToast());
        login("a@example.fr", "b@example.fr", "motdepasse1", "motdepasse1");
        assertEquals(create.getString(R.string.emailMismatch), ShadowToast.getTextOfLatestToast());
        login("a@example.fr", "a@example.fr", "abc", "abc");
        assertEquals(create.getString(R.string.passInvalid), ShadowToast.getTextOfLatestToast());
        login("a@example.fr", "a@example.fr", "motdepasse1", "motdepasse2");
        assertEquals(create.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        // No finish button means the second step was never reached.
        assertTrue(create.findViewById(R.id.createAccountFinishButton) == null);
    }

    @Test
    public void unknownZipCodeLeavesTheCityListEmpty() {
        openCreation();
        login("a@example.fr", "a@example.fr", "motdepasse1", "motdepasse1");
        // 99999 is not in the server's data, so the lookup ends with a toast and the spinner stays
        // empty.
        zipCode("99999");
        waitForToast(create.getString(R.string.zipCodeError));
        assertEquals(0, ((Spinner) create.findViewById(R.id.spinnerCity)).getCount());
    }

    @Test
    public void leavingBeforeTheCitiesArriveIsHarmless() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeCreateAccountButton).performClick();
        // Built through a controller instead of next so the test can drive the lifecycle all the
        // way to destroy.
        ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        create = controller.get();
        login("a@example.fr", "a@example.fr", "motdepasse1", "motdepasse1");
        zipCode("03100");
        // The activity is destroyed while the city lookup may still be running; finishTasks then
        // lets the task end and run its callback, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        finishTasks();
    }

    @Test
    public void formChecksRefuseUncheckedTermsAndMinors() {
        openCreation();
        login("a@example.fr", "a@example.fr", "motdepasse1", "motdepasse1");
        fillPersonalDetails("03100");
        // The terms are still unchecked, so that refusal comes first even though every field is
        // filled.
        finish();
        assertEquals(create.getString(R.string.cguNotAccepted), ShadowToast.getTextOfLatestToast());

        ((CheckBox) create.findViewById(R.id.checkBoxAcceptCgu)).setChecked(true);
        // The first of January ten years before the current year makes the user ten years old.
        pickBirthDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10, 0, 1);
        finish();
        assertEquals(create.getString(R.string.userTooYoung), ShadowToast.getTextOfLatestToast());

        pickBirthDate(1985, 2, 5);
        // Ten digits that do not start with 0 are refused, while 0470123456 passed before.
        setText(R.id.editTextPhone, "4701234567");
        finish();
        assertEquals(create.getString(R.string.phoneInvalid), ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the screen open.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void existingEmailIsRefusedByTheService() {
        openCreation();
        // This address already exists in the server's data; other tests sign in with it.
        login("jean.dupont@example.fr", "jean.dupont@example.fr", "motdepasse1", "motdepasse1");
        fillPersonalDetails("03100");
        ((CheckBox) create.findViewById(R.id.checkBoxAcceptCgu)).setChecked(true);
        finish();
        waitForToast(create.getString(R.string.existentEmailError));
        assertTrue(!create.isFinishing());
        // After the service refuses the email, the second-step fragment is still the one shown.
        assertTrue(create.getSupportFragmentManager().findFragmentById(R.id.create_account_fragments_container) instanceof FillAccountFragment);
    }
}
