/*
 * Robolectric tests of the account screens, all reached through openMyAccount, which signs in and
 * opens entry 0 of the main menu. Editing goes from the account screen to UpdateAccountActivity,
 * whose result is handed back with giveResult. Clearing the stored account and signing in again
 * then shows what the service kept. The password change runs through successive dialogs, and the
 * terms of use through OnTheWebActivity.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.ui.activities.AuthActivity;
import fr.sysato.kiwhipass.android.ui.activities.CreateAccountActivity;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.ui.activities.MyAccountActivity;
import fr.sysato.kiwhipass.android.ui.activities.OnTheWebActivity;
import fr.sysato.kiwhipass.android.ui.activities.UpdateAccountActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My account, editing it, changing the password, and the terms of use. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountTest extends AppTestCase {

    /**
     * Entry 0 of the main screen's menu is expected to start the account screen, and next returns
     * that started activity.
     */
    private MyAccountActivity openMyAccount(String email, String password) {
        MainActivity main = signIn(email, password);
        tapEntry(main, 0);
        return next(main, MyAccountActivity.class);
    }

    private static String text(MyAccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredAccount() throws Exception {
        MyAccountActivity account = openMyAccount("jean.dupont@example.fr", "secret1");
        screenshot(account, "my_account");
        assertEquals("M. Jean Dupont", text(account, R.id.textViewName));
        assertEquals("12 rue de la République\nBâtiment B\n03100 - Montluçon", text(account, R.id.textViewAddress));
        // The expected date uses the default locale's DateFormat, so the check holds in any locale
        // the tests run under. For example, 05/03/1980 is parsed day first and then reformatted.
        String birth = DateFormat.getDateInstance().format(new SimpleDateFormat("dd/MM/yyyy").parse("05/03/1980"));
        assertEquals("Date de naissance : " + birth, text(account, R.id.textViewBirthDate));
        assertEquals("Département de naissance : 03", text(account, R.id.textViewBirthLocation));
        assertEquals("Téléphone : 0612345678", text(account, R.id.textViewPhoneNumber));
        assertEquals("Email : jean.dupont@example.fr", text(account, R.id.textViewEmail));
    }

    @Test
    public void addressWithoutComplementHasTwoLines() {
        MyAccountActivity account = openMyAccount("marie.martin@example.fr", "secret2");
        // This holder has no address complement, so the address has two lines instead of three,
        // and the title reads "MME.".
        assertEquals("MME. Marie Martin", text(account, R.id.textViewName));
        assertEquals("3 place de Jaude\n63000 - Clermont-Ferrand", text(account, R.id.textViewAddress));
    }

    @Test
    public void editedAccountIsShownAndKeptByTheService() {
        MyAccountActivity account = openMyAccount("marie.martin@example.fr", "secret2");
        account.findViewById(R.id.buttonModifAccount).performClick();
        UpdateAccountActivity update = next(account, UpdateAccountActivity.class);
        assertEquals("Martin", ((EditText) update.findViewById(R.id.editTextLastName)).getText().toString());
        assertEquals("", ((EditText) update.findViewById(R.id.editTextCptAddress)).getText().toString());
        // The form comes prefilled from the stored account: an empty complement, and the birth
        // date with a two-digit year.
        assertEquals("21/11/75", ((EditText) update.findViewById(R.id.editTextBirthDate)).getText().toString());

        ((EditText) update.findViewById(R.id.editTextAddress)).setText("30 avenue de Paris");
        ((EditText) update.findViewById(R.id.editTextPhone)).setText("0699887766");
        update.findViewById(R.id.createAccountFinishButton).performClick();
        waitFor(update::isFinishing);
        // The update screen must finish with result code 56875. giveResult delivers that result to
        // the account screen, and only then does it show the new phone number and address.
        assertEquals(56875, shadowOf(update).getResultCode());
        giveResult(account, update);
        assertEquals("Téléphone : 0699887766", text(account, R.id.textViewPhoneNumber));
        assertTrue(text(account, R.id.textViewAddress).startsWith("30 avenue de Paris\n"));

        // Clearing the local account forces the next sign-in to fetch the account from the
        // service, so the checks below see what the service stored: the new phone, and the birth
        // date kept with its four-digit year.
        AccountManager.getInstance().clearAccount(context);
        signIn("marie.martin@example.fr", "secret2");
        assertEquals("0699887766", AccountManager.getInstance().getAccount(context).getPhone());
        assertEquals("21/11/1975", new SimpleDateFormat("dd/MM/yyyy").format(AccountManager.getInstance().getAccount(context).getBirthDate()));
    }

    @Test
    public void editThatFailsOnTheWayIsNotReportedAsSaved() throws Exception {
        MyAccountActivity account = openMyAccount("marie.martin@example.fr", "secret2");
        account.findViewById(R.id.buttonModifAccount).performClick();
        UpdateAccountActivity update = next(account, UpdateAccountActivity.class);
        // Service calls fail only after the form is open, so just the save fails; it must show the
        // technical error and leave the form open.
        failServiceCalls();
        update.findViewById(R.id.createAccountFinishButton).performClick();
        waitForToast(update.getString(R.string.technicalError));
        assertTrue(!update.isFinishing());
    }

    @Test
    public void editWithoutStoredAccountEndsTheSession() {
        // CREATION_PARAM set to false opens the form for editing; with no signed-in account, the
        // screen finishes during setup with result code 8487.
        Intent intent = new Intent(context, UpdateAccountActivity.class).putExtra(CreateAccountActivity.CREATION_PARAM, false);
        UpdateAccountActivity update = Robolectric.buildActivity(UpdateAccountActivity.class, intent).setup().get();
        assertTrue(update.isFinishing());
        assertEquals(8487, shadowOf(update).getResultCode());
    }

    /**
     * Opens the password dialog, idles so it shows, fills both fields, confirms and idles again.
     * The dialog is returned so callers can tell it apart from any dialog that follows.
     */
    private AlertDialog changePassword(MyAccountActivity account, String first, String second) {
        account.findViewById(R.id.buttonChangePassword).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText(first);
        ((EditText) dialog.findViewById(R.id.editTextPasswordConfirm)).setText(second);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        MyAccountActivity account = openMyAccount("jean.dupont@example.fr", "secret1");
        AlertDialog first = changePassword(account, "nouveau1", "nouveau2");
        // Two different passwords raise a new warning dialog. Confirming the warning must bring
        // back a dialog that has the confirmation field, so the user is asked again.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning != first);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editTextPasswordConfirm) != null);

        changePassword(account, "nouveau1", "nouveau1");
        waitForToast(account.getString(R.string.passwordChanged));

        // After the change, the old password must fail with the authentication error and the new
        // one must sign in.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.editTextIdent)).setText("jean.dupont@example.fr");
        ((EditText) auth.findViewById(R.id.editTextPassword)).setText("secret1");
        auth.findViewById(R.id.buttonConnect).performClick();
        waitForToast(auth.getString(R.string.authenticationError));
        signIn("jean.dupont@example.fr", "nouveau1");
    }

    @Test
    public void termsOpenInTheWebPageThroughThePdfViewer() {
        MyAccountActivity account = openMyAccount("jean.dupont@example.fr", "secret1");
        account.findViewById(R.id.buttonShowCgu).performClick();
        Intent started = shadowOf(account).getNextStartedActivity();
        OnTheWebActivity web = Robolectric.buildActivity(OnTheWebActivity.class, started).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The terms URL is wrapped in the Google Docs viewer's embedded URL rather than loaded
        // directly, and the action bar shows the CGU title.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + account.getString(R.string.cgu_url),
                shadowOf(view).getLastLoadedUrl());
        assertEquals(account.getString(R.string.CGU), web.getSupportActionBar().getTitle());
    }

    @Test
    public void webPageWithoutAddressSaysSoAndCloses() {
        // An intent with HOOK_PARAM but no address makes the page show the URL error toast and
        // finish during setup.
        OnTheWebActivity web = Robolectric.buildActivity(OnTheWebActivity.class,
                new Intent(context, OnTheWebActivity.class).putExtra(OnTheWebActivity.HOOK_PARAM, "x")).setup().get();
        assertEquals(web.getString(R.string.errorUrl), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
