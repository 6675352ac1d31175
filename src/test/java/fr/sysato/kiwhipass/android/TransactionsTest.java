/*
 * Robolectric tests, run in French, for the "my transactions" screen with its payments and reloads
 * tabs. Each test signs in through AppTestCase helpers, opens the screen from the main activity,
 * and waits for tables and dialogs to fill before it asserts. Row and balance texts have no-break
 * spaces turned into plain ones, so the expected French amounts can be written with ordinary
 * spaces. The tests cover sorting, refreshing, the reload-portal link, a card with no
 * transactions, a card that is not active, and a restart in which the stored balance comes back
 * and no personal details are logged.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.ui.activities.MyTransactionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** My transactions, payments and reloads. */
@Config(qualifiers = "fr-rFR")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionsTest extends AppTestCase {

    private MyTransactionsActivity openTransactions(String email, String password, String cardUid) {
        MainActivity main = signIn(email, password);
        // A given uid replaces the card stored on the signed-in account before the screen opens,
        // so the screen asks about that card; null keeps the account's own card.
        if (cardUid != null) {
            AccountManager.getInstance().getAccount(context).setCardUid(cardUid);
        }
        tapEntry(main, 2);
        return next(main, MyTransactionsActivity.class);
    }

    private static TableLayout table(MyTransactionsActivity activity, int id) {
        return (TableLayout) activity.findViewById(id);
    }

    /** The texts of a table row, spaces as in the currency format made plain. */
    private static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " | ").append(((TextView) row.getChildAt(i)).getText());
        }
        // French currency formatting can put U+00A0 or U+202F before the euro sign, depending on
        // the locale data; both become a plain space.
        return sb.toString().replaceAll("[\\u00a0\\u202f]", " ");
    }

    @Test
    public void paymentsAndReloadsShowInTheirTabs() throws Exception {
        MyTransactionsActivity activity = openTransactions("jean.dupont@example.fr", "secret1", null);
        TableLayout payments = table(activity, R.id.tableLayoutTransacPB);
        // The rows are filled in after the screen opens, so the test waits for four rows: the
        // header plus three payments.
        waitFor(() -> payments.getChildCount() == 4);
        screenshot(activity, "transactions_payments");
        assertEquals("Station | Date | Heure | Montant", row(payments, 0));
        assertEquals("Place de Jaude | 01/12/2026 | 11:00 | 12,80 €", row(payments, 1));
        // The newest payment (01/12) is row 1 and the 05/11 one is row 3, so the payments are
        // expected newest first.
        assertEquals("Gare de Montluçon | 05/11/2026 | 08:30 | 4,50 €", row(payments, 3));

        ActionBar bar = activity.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        // The reloads table may not exist until its tab is shown, so the wait checks for null
        // before counting rows.
        waitFor(() -> table(activity, R.id.tableLayoutTransacRS) != null
                && table(activity, R.id.tableLayoutTransacRS).getChildCount() == 3);
        TableLayout reloads = table(activity, R.id.tableLayoutTransacRS);
        screenshot(activity, "transactions_reloads");
        assertEquals("Solde restant : 29,50 €",
                ((TextView) activity.findViewById(R.id.textViewSoldeRestant)).getText().toString().replaceAll("[\\u00a0\\u202f]", " "));
        assertEquals("Date | Montant", row(reloads, 0));
        assertEquals("20/11/2026 | 20,00 €", row(reloads, 1));
        assertEquals("02/11/2026 | 30,00 €", row(reloads, 2));

        activity.findViewById(R.id.buttonReloadBalance).performClick();
        Intent portal = shadowOf(activity).getNextStartedActivity();
        // The expected URL is the reload_card_url string with the account token appended.
        assertEquals(activity.getString(R.string.reload_card_url) + AccountManager.getInstance().getAccount(context).getToken(),
                portal.getStringExtra("url"));
    }

    @Test
    public void reloadsTabAfterARestartShowsTheStoredBalance() throws Exception {
        signIn("jean.dupont@example.fr", "secret1");
        restartProcess();
        // The activity is built directly, with no sign-in, so the balance can only come from the
        // account state that was stored before the restart.
        MyTransactionsActivity activity = Robolectric.buildActivity(MyTransactionsActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        waitFor(() -> activity.findViewById(R.id.textViewSoldeRestant) != null);
        assertEquals("Solde restant : 29,50 €",
                ((TextView) activity.findViewById(R.id.textViewSoldeRestant)).getText().toString().replaceAll("[\\u00a0\\u202f]", " "));
        // Restoring the account wrote none of the holder's personal details to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AccountManager.class.getName())) {
            // The last name and the phone number used at sign-in must not appear in any message
            // logged under the AccountManager tag.
            assertFalse(item.msg, item.msg.contains("Dupont") || item.msg.contains("0612345678"));
        }
    }

    @Test
    public void sortAndRefreshReachTheTabShown() {
        MyTransactionsActivity activity = openTransactions("jean.dupont@example.fr", "secret1", null);
        TableLayout payments = table(activity, R.id.tableLayoutTransacPB);
        waitFor(() -> payments.getChildCount() == 4);

        selectMenuItem(activity, R.id.sort);
        // The third sort option must bring the 12/11 payment to the top while keeping all three
        // payments.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals(4, payments.getChildCount());
        assertEquals("Cours Anatole France | 12/11/2026 | 14:05 | 3,20 €", row(payments, 1));

        // One row is removed by hand, so the four rows after refreshing show the table was
        // rebuilt; Place de Jaude back on top shows the refresh ignores the earlier sort.
        payments.removeViewAt(3);
        selectMenuItem(activity, R.id.actualiser);
        waitFor(() -> payments.getChildCount() == 4);
        assertEquals("Place de Jaude | 01/12/2026 | 11:00 | 12,80 €", row(payments, 1));
    }

    private void expectDialog(int message) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog with no message never matches, so the wait goes on until the expected
            // message appears.
            return dialog != null && shadowOf(dialog).getMessage() != null
                    && context.getString(message).equals(shadowOf(dialog).getMessage().toString());
        });
    }

    @Test
    public void cardWithoutTransactionsSaysSo() {
        MyTransactionsActivity activity = openTransactions("marie.martin@example.fr", "secret2", null);
        expectDialog(R.string.transacAucune);
        // No rows at all, not even the header, are added when the card has no transactions.
        assertEquals(0, table(activity, R.id.tableLayoutTransacPB).getChildCount());
    }

    @Test
    public void cardThatIsNotActiveIsReported() {
        // An explicit uid set on the account is expected to produce the "no active card" dialog.
        openTransactions("jean.dupont@example.fr", "secret1", "KP000003");
        expectDialog(R.string.noActiveCardError);
    }
}
