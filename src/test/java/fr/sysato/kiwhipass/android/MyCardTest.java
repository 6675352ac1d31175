/*
 * Robolectric tests of the card screen under a French locale, so amounts read like "29,50 €".
 * openMyCard signs in, opens entry 1 of the main menu, and waits for CardCacheManager to hold a
 * card. It keeps the main screen in main so tests can reopen the card or use its menu. activate
 * drives the activation dialog, and portal exposes the web page's WebViewClient so tests can feed
 * it URLs and act as the order or reload portal. Results are checked on the screen and in the
 * CardCacheManager and AccountManager singletons.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.ui.activities.MyCardActivity;
import fr.sysato.kiwhipass.android.ui.activities.OnTheWebActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My card, ordering, activating, deactivating and reloading it. */
@Config(qualifiers = "fr-rFR")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCardTest extends AppTestCase {

    /**
     * Main screen from the last openMyCard call, reused to open the card again and to reach its
     * refresh menu.
     */
    private MainActivity main;

    private MyCardActivity openMyCard(String email, String password) {
        main = signIn(email, password);
        tapEntry(main, 1);
        MyCardActivity card = next(main, MyCardActivity.class);
        // Holders with and without a card both go through this wait, so the cache is expected to
        // hold an entry in either case. The idle afterwards lets the screen show that entry before
        // the checks.
        waitFor(() -> CardCacheManager.getInstance().getCard(context) != null);
        idle();
        return card;
    }

    private static String text(MyCardActivity card, int id) {
        // French amounts may separate the number and the € sign with U+00A0 or U+202F. Both become
        // plain spaces, so "29,50 €" matches whichever the platform uses.
        return ((TextView) card.findViewById(id)).getText().toString().replaceAll("[\\u00a0\\u202f]", " ");
    }

    private static boolean shows(MyCardActivity card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardShowsItsBalanceAndNumber() throws Exception {
        MyCardActivity card = openMyCard("jean.dupont@example.fr", "secret1");
        screenshot(card, "my_card");
        assertTrue(shows(card, R.id.layoutActiveCard));
        assertFalse(shows(card, R.id.layoutNoCard));
        assertEquals("29,50 €", text(card, R.id.textViewCardBalanceValue));
        assertEquals("KP000001", text(card, R.id.textViewCardNumberValue));
    }

    @Test
    public void cardUpdateThatFailsKeepsTheCardKnown() throws Exception {
        openMyCard("jean.dupont@example.fr", "secret1");
        // With the service failing, the card is opened again and its pending work finished. A
        // third opening must still show the active card and 29,50 € from what was already known.
        failServiceCalls();
        tapEntry(main, 1);
        next(main, MyCardActivity.class);
        finishTasks();
        tapEntry(main, 1);
        MyCardActivity again = next(main, MyCardActivity.class);
        assertTrue(shows(again, R.id.layoutActiveCard));
        assertEquals("29,50 €", text(again, R.id.textViewCardBalanceValue));
    }

    @Test
    public void withoutCardTheOrderButtonShows() throws Exception {
        MyCardActivity card = openMyCard("paul.bernard@example.fr", "secret3");
        screenshot(card, "my_card_none");
        assertTrue(shows(card, R.id.layoutNoCard));
        assertTrue(shows(card, R.id.buttonOrderCard));
        assertEquals(card.getString(R.string.orderMessage), text(card, R.id.noCardTextView));
    }

    /**
     * Returns the client the page set on its WebView; calling its shouldOverrideUrlLoading here
     * takes the place of the page navigating.
     */
    private WebViewClient portal(OnTheWebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getWebViewClient();
    }

    @Test
    public void orderGoesThroughThePortalUntilItsHook() throws Exception {
        MyCardActivity card = openMyCard("paul.bernard@example.fr", "secret3");
        card.findViewById(R.id.buttonOrderCard).performClick();
        OnTheWebActivity web = next(card, OnTheWebActivity.class);
        String token = AccountManager.getInstance().getAccount(context).getToken();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The order page loads the order URL with the account token appended directly.
        assertEquals(card.getString(R.string.order_card_url) + token, shadowOf(view).getLastLoadedUrl());

        // An intermediate portal step must be handled without closing the page. Only a URL
        // carrying result=DONE closes it and marks the cached card ORDERED.
        assertTrue(portal(web).shouldOverrideUrlLoading(view, "http://www.backend.example/commande/etape2"));
        assertFalse(web.isFinishing());
        portal(web).shouldOverrideUrlLoading(view, "http://www.backend.example/commande?result=DONE");
        assertTrue(web.isFinishing());
        assertEquals(CardStatus.ORDERED, CardCacheManager.getInstance().getCard(context).getStatus());

        // Passing the page's result back must show the order toast and the in-progress message,
        // and hide the order button.
        giveResult(card, web);
        assertEquals(card.getString(R.string.orderOK), ShadowToast.getTextOfLatestToast());
        assertEquals(card.getString(R.string.orderInProgress), text(card, R.id.noCardTextView));
        assertFalse(shows(card, R.id.buttonOrderCard));

        // The service has no card for the holder yet: the order stays in progress.
        finishTasks();
        assertEquals(card.getString(R.string.orderInProgress), text(card, R.id.noCardTextView));
        assertFalse(shows(card, R.id.buttonOrderCard));
        // After a refresh, the main screen must show the ordered-card message.
        selectMenuItem(main, R.id.actualiser);
        finishTasks();
        assertEquals(card.getString(R.string.cardOrderedMainMessage), ((TextView) main.findViewById(R.id.textViewMessage)).getText().toString());

        // Activation still works while the order is in progress, and it replaces the message with
        // the active card and a balance of 15,00 €.
        activate(card, "KP000003", "7QX4Z");
        waitFor(() -> shows(card, R.id.layoutActiveCard) && text(card, R.id.textViewCardBalanceValue).equals("15,00 €"));
    }

    /**
     * Calls the activation handler directly with a null view, idles so the dialog shows, fills the
     * number and code, confirms and idles again. The dialog is returned so callers can tell it
     * apart from a warning that follows.
     */
    private AlertDialog activate(MyCardActivity card, String number, String code) {
        card.displayActivationPopup(null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextCardNumber)).setText(number);
        ((EditText) dialog.findViewById(R.id.editTextValidationCode)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void activatedCardShowsWithTheBalanceTheServiceHolds() {
        MyCardActivity card = openMyCard("paul.bernard@example.fr", "secret3");
        activate(card, "KP000003", "7QX4Z");
        waitFor(() -> shows(card, R.id.layoutActiveCard) && text(card, R.id.textViewCardBalanceValue).equals("15,00 €"));
        assertEquals("KP000003", text(card, R.id.textViewCardNumberValue));
        assertEquals("KP000003", AccountManager.getInstance().getAccount(context).getCardUid());
    }

    @Test
    public void emptyNumberAndBadCodeWarnThenAskAgain() {
        MyCardActivity card = openMyCard("paul.bernard@example.fr", "secret3");
        // Each row holds a number, a code and the name of the expected message. The name is
        // resolved with getIdentifier: an empty number expects invalidCardNumber, and a code one
        // character shorter than 7QX4Z expects invalidCode.
        for (String[] entry : new String[][] { { "", "7QX4Z", "invalidCardNumber" }, { "KP000003", "7QX4", "invalidCode" } }) {
            AlertDialog first = activate(card, entry[0], entry[1]);
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(warning != first);
            int message = card.getResources().getIdentifier(entry[2], "string", card.getPackageName());
            // android.R.id.message is the standard AlertDialog text view holding the warning.
            assertEquals(card.getString(message), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != warning);
            // After each warning, a dialog with the code field must come back, so the next row
            // starts from the activation dialog again.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editTextValidationCode) != null);
        }
    }

    @Test
    public void unknownCardWrongCodeAndActiveCardAreRefused() {
        MyCardActivity card = openMyCard("paul.bernard@example.fr", "secret3");
        // An unknown number, an already active card and a wrong code each get their own toast;
        // none of them may store a card number or leave the no-card layout.
        activate(card, "KP999999", "7QX4Z");
        waitForToast(card.getString(R.string.unknownCardError));
        activate(card, "KP000001", "A1B2C");
        waitForToast(card.getString(R.string.activatedCardError));
        activate(card, "KP000004", "AAAAA");
        waitForToast(card.getString(R.string.connexionError));
        assertNull(AccountManager.getInstance().getAccount(context).getCardUid());
        assertTrue(shows(card, R.id.layoutNoCard));
    }

    @Test
    public void deactivatedCardIsGoneForTheService() {
        MyCardActivity card = openMyCard("jean.dupont@example.fr", "secret1");
        // The reasons spinner is expected to hold 3 entries, with "Vol" at position 1 under the
        // French locale.
        card.deactivateCard(null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner reasons = (Spinner) dialog.findViewById(R.id.spinnerReason);
        assertEquals(3, reasons.getCount());
        reasons.setSelection(1);
        assertEquals("Vol", reasons.getSelectedItem());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(card, R.id.layoutNoCard));
        assertEquals("anyType", AccountManager.getInstance().getAccount(context).getCardUid());

        // Signing in again reloads the account, which must then have no card number.
        signIn("jean.dupont@example.fr", "secret1");
        assertNull(AccountManager.getInstance().getAccount(context).getCardUid());
    }

    @Test
    public void reloadOpensThePortalUntilItsHomePage() {
        // The reload page loads its URL with the token appended. Reaching the portal's home page
        // must close the page and mark the transaction finished in the card cache.
        MyCardActivity card = openMyCard("jean.dupont@example.fr", "secret1");
        card.reloadCard(null);
        OnTheWebActivity web = next(card, OnTheWebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        String token = AccountManager.getInstance().getAccount(context).getToken();
        assertEquals(card.getString(R.string.reload_card_url) + token, shadowOf(view).getLastLoadedUrl());

        portal(web).shouldOverrideUrlLoading(view, "https://selfcare-portal.example/sp00");
        assertTrue(web.isFinishing());
        assertTrue(CardCacheManager.getInstance().hasFinishedTransaction());
    }
}
