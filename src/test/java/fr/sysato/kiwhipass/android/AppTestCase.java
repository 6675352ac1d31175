/*
 * Base for the app's Robolectric tests. Before each test it starts the backend server on port 80
 * from a data file and empties the state the app's manager singletons keep; after each test it
 * drains pending tasks and stops the server. Helpers drive the UI as a user would. next and
 * giveResult do what the system does with activities started for a result: next builds the child
 * and records its launching intent in STARTED, and giveResult later looks that intent up, so
 * giveResult only works on activities that came from next. waitFor and finishTasks let background
 * work finish while the test thread runs the main looper.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.backend.managers.LoginManager;
import fr.sysato.kiwhipass.android.backend.managers.StationManager;
import fr.sysato.kiwhipass.android.backend.managers.TransactionManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.ui.activities.AuthActivity;
import fr.sysato.kiwhipass.android.ui.activities.HomeActivity;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against a fresh backend stand-in, with the app's singletons
 * emptied, and walks from screen to screen as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Maps each activity built by next to the start-for-result request that launched it, so
     * giveResult can reply to that same request.
     */
    private static final Map<Activity, ShadowActivity.IntentForResult> STARTED = new HashMap<>();

    /**
     * Subclasses may replace it with a newly started server; stopBackend stops whichever instance
     * it holds at the end.
     */
    protected BackendServer backend;
    protected Context context;
    /**
     * Null unless failServiceCalls ran during this test.
     */
    private HttpServer failing;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(80, "stubs/backend/data.txt");
        context = RuntimeEnvironment.getApplication();
        // The managers are singletons that outlive a single test, so what one test stored must be
        // wiped before the next one runs.
        AccountManager.getInstance().clearAccount(context);
        CardCacheManager.getInstance().clearCard(context);
        StationManager.getInstance().setStationSearchParams(null);
        StationManager.getInstance().setStations(null);
        TransactionManager.getInstance().setPaymentTransactions(null);
        TransactionManager.getInstance().setReloadTransactions(null);
        // Reset along with the managers so every test starts from the same index.
        HttpUtils.objectIndex = 0;
    }

    @After
    public void stopBackend() throws Exception {
        // Tasks are drained while the server still runs, so requests a test left in flight
        // complete normally and their callbacks run in this test rather than in the next one.
        finishTasks();
        backend.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** Puts in the backend's place a host that answers the ping but fails every service call. */
    protected void failServiceCalls() throws IOException {
        // The server is stopped first because the failing server binds the same port 80.
        backend.stop();
        failing = HttpServer.create(new InetSocketAddress(80), 0);
        failing.createContext("/", exchange -> {
            // Every path and method gets a 503 with length -1, which tells HttpServer that no body
            // follows.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
    }

    /** Empties what the account and card stores hold in memory, as a restart of the app's process does. */
    protected static void restartProcess() throws Exception {
        for (Object store : new Object[] { AccountManager.getInstance(), CardCacheManager.getInstance() }) {
            for (Field field : store.getClass().getDeclaredFields()) {
                // Any field of these three types is set to null, static or not, and fields of
                // other types keep their values.
                if (field.getType() == SharedPreferences.class || field.getType() == Account.class || field.getType() == Card.class) {
                    field.setAccessible(true);
                    field.set(store, null);
                }
            }
        }
    }

    /** Waits for the app's tasks and runs what they handed to the main looper. */
    protected static void finishTasks() throws Exception {
        // Tasks run one after another: once this one has run, those the test started are done.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute().get(15, TimeUnit.SECONDS);
        // AsyncTask posts onPostExecute to the main looper, which the test thread must idle for
        // those callbacks to run; if the marker task is not done within 15 seconds, get throws
        // TimeoutException.
        idle();
    }

    /** Signs in from the home screen as the user does, and returns the main screen it opens. */
    protected MainActivity signIn(String email, String password) {
        // A logged-in user who opens the home screen is sent straight to the main screen, so
        // without this logout the connect button would not lead to the sign-in screen.
        LoginManager.getInstance().logout(context);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeConnectButton).performClick();
        AuthActivity auth = next(home, AuthActivity.class);
        ((EditText) auth.findViewById(R.id.editTextIdent)).setText(email);
        ((EditText) auth.findViewById(R.id.editTextPassword)).setText(password);
        auth.findViewById(R.id.buttonConnect).performClick();
        // Sign-in runs in a background task; peek, unlike next, leaves the started activity queued
        // for the call that follows.
        waitFor(() -> shadowOf(auth).peekNextStartedActivityForResult() != null);
        MainActivity main = next(auth, MainActivity.class);
        // Returning only once the card banner is visible means the card data has arrived before
        // the test goes on.
        waitFor(() -> main.findViewById(R.id.layoutInfoCard).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Picks a menu item the way the action bar does, after the activity has made its menu. */
    protected static boolean selectMenuItem(SherlockFragmentActivity activity, int itemId) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // A SherlockFragmentActivity gets the item through onMenuItemSelected with the
        // options-panel feature id, while the SherlockActivity overload calls
        // onOptionsItemSelected directly; in both, findItem returns null for an id the menu lacks.
        return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
    }

    protected static boolean selectMenuItem(SherlockActivity activity, int itemId) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    /** Taps the main menu's entry at this position. */
    protected static void tapEntry(MainActivity main, int position) {
        ((GridView) main.findViewById(R.id.gridview)).getChildAt(position).findViewById(R.id.imageButton).performClick();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        // Comparing from the expected text keeps a missing toast, whose latest text is null, from
        // throwing.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs what is queued on the main looper, such as a dialog button's click. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's tasks work. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds, the same limit finishTasks gives the task queue.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check, so callbacks posted by finished tasks have
            // updated the views by the time the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A 20 ms pause gives the background threads time to work, which allows at most
                // about 750 checks before the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Starts the activity last started for a result, as the system would, and takes it off the list. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNext removes the entry from the shadow's list, so two next calls on the same parent
        // return two successive launches.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no activity started from " + from, started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // Built with the launching intent so the child sees its extras, and taken by setup to the
        // resumed state.
        T child = Robolectric.buildActivity(expected, started.intent).setup().get();
        STARTED.put(child, started);
        return child;
    }

    /** Hands the finished child's result to the activity that started it. */
    protected static void giveResult(Activity parent, Activity child) {
        // A child not built by next has no entry here, and the next line then throws
        // NullPointerException.
        ShadowActivity.IntentForResult started = STARTED.get(child);
        // The parent's onActivityResult receives the child's result code and data, matched to the
        // original request through the launching intent.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
