/*
 * Robolectric tests of the sign-in screen, reached by openAuth through the home screen's connect
 * button and filled in and submitted by connect. They check the account stored after a good
 * sign-in, the refusals and their toasts, and how the remember-me box keeps the login. askPassword
 * drives the forgotten-password dialog, whose sent reminders are read back from
 * backend.getPasswordReminders.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.activities.AuthActivity;
import fr.sysato.kiwhipass.android.ui.activities.HomeActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in, and asking for a forgotten password. */
public class SignInTest extends AppTestCase {

    /**
     * Each call builds a fresh home screen, so anything carried from one opening to the next, like
     * the remembered login, must come from stored state.
     */
    private AuthActivity openAuth() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeConnectButton).performClick();
        return next(home, AuthActivity.class);
    }

    /**
     * Fills the login and password and clicks connect; it waits for nothing, so callers wait for
     * the toast they expect.
     */
    private void connect(AuthActivity auth, String login, String password) {
        ((EditText) auth.findViewById(R.id.editTextIdent)).setText(login);
        ((EditText) auth.findViewById(R.id.editTextPassword)).setText(password);
        auth.findViewById(R.id.buttonConnect).performClick();
    }

    @Test
    public void goodCredentialsOpenTheMainScreenWithTheAccountStored() {
        // After sign-in, the stored account holds the fields read from the service answer,
        // including the birth date, the complement and the card number.
        signIn("jean.dupont@example.fr", "secret1");

        Account account = AccountManager.getInstance().getAccount(context);
        assertEquals("Jean", account.getFirstName());
        assertEquals("Dupont", account.getLastName());
        assertEquals("05/03/1980", new SimpleDateFormat("dd/MM/yyyy").format(account.getBirthDate()));
        assertEquals("Montluçon", account.getCity());
        assertEquals("03100", account.getPostalCode());
        assertEquals("Bâtiment B", account.getComplementaryAddress());
        assertEquals("KP000001", account.getCardUid());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        AuthActivity auth = openAuth();
        // Empty fields are refused on the spot with their own toasts, so these checks need no
        // waiting.
        connect(auth, "", "secret1");
        assertEquals(auth.getString(R.string.idVoid), ShadowToast.getTextOfLatestToast());
        connect(auth, "jean.dupont@example.fr", "");
        assertEquals(auth.getString(R.string.passwordVoid), ShadowToast.getTextOfLatestToast());

        connect(auth, "jean.dupont@example.fr", "wrong");
        waitForToast(auth.getString(R.string.authenticationError));
        // No activity started for a result means the main screen was not opened.
        assertNull(shadowOf(auth).peekNextStartedActivityForResult());

        // The service answers a holder with no birth date: the answer cannot be read, so no sign-in.
        ShadowToast.reset();
        connect(auth, "luc.petit@example.fr", "secret4");
        waitForToast(auth.getString(R.string.authenticationError));
        assertNull(shadowOf(auth).peekNextStartedActivityForResult());
    }

    @Test
    public void rememberMeKeepsTheLoginForTheNextVisit() {
        AuthActivity auth = openAuth();
        ((CheckBox) auth.findViewById(R.id.checkBoxRemindMe)).setChecked(true);
        // The empty password makes this attempt fail, yet the login must still be remembered for
        // the next opening.
        connect(auth, "marie.martin@example.fr", "");

        AuthActivity again = openAuth();
        assertEquals("marie.martin@example.fr", ((EditText) again.findViewById(R.id.editTextIdent)).getText().toString());

        ((CheckBox) again.findViewById(R.id.checkBoxRemindMe)).setChecked(false);
        connect(again, "marie.martin@example.fr", "");
        AuthActivity third = openAuth();
        assertEquals("", ((EditText) third.findViewById(R.id.editTextIdent)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.checkBoxRemindMe)).isChecked());
    }

    /**
     * Calls the handler with a null view, waits for its dialog, enters the email, confirms and
     * idles. The dialog is returned so callers can tell it apart from a warning.
     */
    private AlertDialog askPassword(AuthActivity auth, String email) {
        auth.passwordForgotten(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMail)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void passwordForgottenSendsAReminderToAKnownEmailOnly() throws Exception {
        AuthActivity auth = openAuth();
        askPassword(auth, "paul.bernard@example.fr");
        waitForToast(auth.getString(R.string.passwordResent));
        assertEquals("paul.bernard@example.fr", backend.getPasswordReminders().get(0));

        askPassword(auth, "nobody@example.fr");
        waitForToast(auth.getString(R.string.unknownEmailError));
        // An unknown email gets its own toast and adds nothing, so the record still holds one
        // reminder.
        assertEquals(1, backend.getPasswordReminders().size());

        // With the service failing, the last toast may be anything except the reminder-sent
        // message.
        failServiceCalls();
        askPassword(auth, "paul.bernard@example.fr");
        finishTasks();
        assertNotEquals(auth.getString(R.string.passwordResent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordForgottenWithoutEmailWarnsThenAsksAgain() {
        AuthActivity auth = openAuth();
        AlertDialog first = askPassword(auth, "");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty email raises a separate warning; confirming it must bring back the email
        // dialog, and no reminder is recorded.
        assertTrue(warning != first);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editTextMail) != null);
        assertTrue(backend.getPasswordReminders().isEmpty());
    }
}
