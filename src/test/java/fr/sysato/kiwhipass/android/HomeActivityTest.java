/*
 * Covers the three ways out of the home screen. Its buttons each start a screen for a result. A
 * logged-in flag sends the user straight to the main screen. Remembered credentials are used to
 * sign in against the backend server first.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import fr.sysato.kiwhipass.android.backend.managers.LoginManager;
import fr.sysato.kiwhipass.android.ui.activities.AuthActivity;
import fr.sysato.kiwhipass.android.ui.activities.CreateAccountActivity;
import fr.sysato.kiwhipass.android.ui.activities.HomeActivity;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.ui.activities.MapViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The app starts on its home screen. Also the app's start: it writes target/screens/home.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest extends AppTestCase {

    @Test
    public void homeShowsThreeUpperCasedButtonsThatStartTheirScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taken before any click, while only the home screen is shown.
        screenshot(home, "home");

        Button connect = home.findViewById(R.id.homeConnectButton);
        Button create = home.findViewById(R.id.homeCreateAccountButton);
        Button stations = home.findViewById(R.id.homeViewStationsButton);
        assertEquals("SE CONNECTER", connect.getText().toString());
        assertEquals("CRÉER UN COMPTE", create.getText().toString());
        assertEquals("VOIR LES STATIONS", stations.getText().toString());

        // Each click starts a screen for a result; next consumes that launch and checks its class,
        // so every click is matched to its own screen.
        connect.performClick();
        next(home, AuthActivity.class);
        create.performClick();
        next(home, CreateAccountActivity.class);
        stations.performClick();
        next(home, MapViewActivity.class);
    }

    @Test
    public void userAlreadyLoggedInGoesStraightToTheMainScreen() {
        // The flag alone is enough: home opens the main screen without any request to the server.
        LoginManager.getInstance().setUserIsLogged(context, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        next(home, MainActivity.class);
    }

    @Test
    public void rememberedUserIsSignedInAutomaticallyAndStaysRemembered() {
        // The last argument asks for the user to be remembered; home then signs in through a
        // background request, so the test waits for it to start the next screen.
        LoginManager.getInstance().storeCredentials(context, "jean.dupont@example.fr", "secret1", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        next(home, MainActivity.class);
        assertTrue(LoginManager.getInstance().isTheUserStored(context));
        // Automatic sign-in keeps the stored password unchanged.
        assertEquals("secret1", LoginManager.getInstance().getUserPassword(context));
    }
}
