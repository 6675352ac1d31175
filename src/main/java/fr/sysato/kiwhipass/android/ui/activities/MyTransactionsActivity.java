/*
 * Sets up a child screen with tab navigation, one tab per MyTransactionsFragment: payments first,
 * reloads second. Each tab's TabListener adds its fragment to transactions_container the first
 * time, then only shows or hides it, so both fragments stay alive while switching.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import android.support.v4.app.FragmentTransaction;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.fragments.MyTransactionsFragment;
import fr.sysato.kiwhipass.android.ui.fragments.PaymentChargerFragment;
import fr.sysato.kiwhipass.android.ui.fragments.ReloadingBalanceFragment;

/**
 * The card's transactions in two action-bar tabs: payments and reloads. The menu's refresh and
 * sort items go to the fragment shown.
 */
public class MyTransactionsActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_transactions);
		setScreenTitle(R.string.myTransactions);
		setChild(true);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, so onTabSelected runs at once and the payments fragment
		// is added.
		actionBar.addTab(actionBar.newTab().setText(R.string.payments)
				.setTabListener(new TabListener(PaymentChargerFragment.create())));
		actionBar.addTab(actionBar.newTab().setText(R.string.reloads)
				.setTabListener(new TabListener(ReloadingBalanceFragment.create())));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_transactions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows its fragment when its tab is selected, then asks it to reload once its view exists.
	 */
	private class TabListener implements ActionBar.TabListener {

		private final MyTransactionsFragment fragment;

		TabListener(MyTransactionsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// isAdded tells a first selection from a return: the fragment is added only once,
			// since adding it twice throws.
			if (fragment.isAdded()) {
				ft.show(fragment);
			} else {
				ft.add(R.id.transactions_container, fragment);
			}
			// Posted rather than run now: ft is committed after this method returns, so reload
			// waits for a later turn of the loop and first forces pending transactions so the
			// fragment's view exists.
			findViewById(R.id.transactions_container).post(new Runnable() {
				@Override
				public void run() {
					getSupportFragmentManager().executePendingTransactions();
					fragment.reload();
				}
			});
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Hiding rather than removing keeps the fragment and its view for the next selection.
			ft.hide(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
