/*
 * Signs in against the backend server and checks the main screen: its card banner, its four menu
 * entries, an account without a card, refreshing, and leaving. Logging out, an expired session and
 * quitting each finish the main screen with a result code. The test passes that code up the home,
 * sign-in, main chain with giveResult to see how each screen above it reacts.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.LoginManager;
import fr.sysato.kiwhipass.android.ui.activities.AuthActivity;
import fr.sysato.kiwhipass.android.ui.activities.HomeActivity;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.ui.activities.MapViewActivity;
import fr.sysato.kiwhipass.android.ui.activities.MyAccountActivity;
import fr.sysato.kiwhipass.android.ui.activities.MyCardActivity;
import fr.sysato.kiwhipass.android.ui.activities.MyTransactionsActivity;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu with its card banner, logging out and quitting. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestCase {

    private String text(MainActivity main, int id) {
        // Locale number and currency formatting may put a no-break or narrow no-break space before
        // the euro sign; turning both into plain spaces lets checks compare with strings such as
        // Solde : 29,50 €.
        return ((TextView) main.findViewById(id)).getText().toString().replaceAll("[\\u00a0\\u202f]", " ");
    }

    @Test
    public void bannerShowsTheCardAndTheFourEntriesStartTheirScreens() throws Exception {
        MainActivity main = signIn("jean.dupont@example.fr", "secret1");
        screenshot(main, "main");
        // The balance and card number come from the server's data for this account.
        assertEquals("Solde : 29,50 €", text(main, R.id.textViewCardBalance));
        assertEquals("Carte n° KP000001", text(main, R.id.textViewCardNumber));

        GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("MES TRANSACTIONS", ((TextView) grid.getChildAt(2).findViewById(R.id.textViewTitle)).getText().toString());
        Class<?>[] screens = { MyAccountActivity.class, MyCardActivity.class, MyTransactionsActivity.class, MapViewActivity.class };
        for (int i = 0; i < 4; i++) {
            tapEntry(main, i);
            // getNext removes each launch, so every tap is checked only against its own screen.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void withoutCardTheBannerSaysSoAndTransactionsAreRefused() {
        // This account has no card in the server's data.
        MainActivity main = signIn("paul.bernard@example.fr", "secret3");
        assertEquals(main.getString(R.string.noCardMainMessage), text(main, R.id.textViewMessage));
        assertEquals(View.GONE, main.findViewById(R.id.textViewCardBalance).getVisibility());

        tapEntry(main, 2);
        assertEquals(main.getString(R.string.noActiveCardError), ShadowToast.getTextOfLatestToast());
        // Null shows the refusal started no screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void refreshAsksForTheCardAgain() {
        MainActivity main = signIn("jean.dupont@example.fr", "secret1");
        ((TextView) main.findViewById(R.id.textViewCardNumber)).setText("");
        selectMenuItem(main, R.id.actualiser);
        waitFor(() -> text(main, R.id.textViewCardNumber).equals("Carte n° KP000001"));
    }

    @Test
    public void expiredSessionGoesBackHomeWithTheMessage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeConnectButton).performClick();
        AuthActivity auth = next(home, AuthActivity.class);
        AccountManager.getInstance().clearAccount(context);
        MainActivity main = signIn("jean.dupont@example.fr", "secret1");

        backend.stop();
        // A newly started server from the same data file replaces the one the sign-in talked to,
        // and the test expects the refresh below to be treated as an expired session.
        backend = BackendServer.start(80, "stubs/backend/data.txt");
        selectMenuItem(main, R.id.actualiser);
        waitFor(main::isFinishing);
        // The same code 8487 also ends the main screen on logout.
        assertEquals(8487, shadowOf(main).getResultCode());
        giveResult(auth, main);
        // The sign-in screen finishes when it receives that code, so the code goes on to home.
        assertTrue(auth.isFinishing());
        giveResult(home, auth);
        // Home shows the login error, and the user is no longer logged in.
        assertEquals(main.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isTheUserLoggedIn(context));
    }

    /**
     * The one-element array hands the sign-in screen back to the caller, which needs it to relay
     * results.
     */
    private MainActivity signInFrom(HomeActivity home, AuthActivity[] auth) {
        home.findViewById(R.id.homeConnectButton).performClick();
        auth[0] = next(home, AuthActivity.class);
        ((TextView) auth[0].findViewById(R.id.editTextIdent)).setText("jean.dupont@example.fr");
        ((TextView) auth[0].findViewById(R.id.editTextPassword)).setText("secret1");
        auth[0].findViewById(R.id.buttonConnect).performClick();
        waitFor(() -> shadowOf(auth[0]).peekNextStartedActivityForResult() != null);
        return next(auth[0], MainActivity.class);
    }

    @Test
    public void logoutTravelsUpToHomeWhichForgetsTheAccount() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AuthActivity[] auth = new AuthActivity[1];
        MainActivity main = signInFrom(home, auth);
        assertTrue(LoginManager.getInstance().isTheUserLoggedIn(context));

        selectMenuItem(main, R.id.logout);
        assertEquals(8487, shadowOf(main).getResultCode());
        giveResult(auth[0], main);
        giveResult(home, auth[0]);
        // Unlike quitting, logging out leaves the home screen open.
        assertFalse(home.isFinishing());
        assertFalse(LoginManager.getInstance().isTheUserLoggedIn(context));
        assertNull(LoginManager.getInstance().getUserLogin(context));
    }

    @Test
    public void backAsksThenQuitClosesEveryScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AuthActivity[] auth = new AuthActivity[1];
        MainActivity main = signInFrom(home, auth);

        main.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the app open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming ends main with 666; relayed through the sign-in screen, that code makes home
        // finish too, so every screen closes.
        assertEquals(666, shadowOf(main).getResultCode());
        giveResult(auth[0], main);
        giveResult(home, auth[0]);
        assertTrue(home.isFinishing());
    }
}
