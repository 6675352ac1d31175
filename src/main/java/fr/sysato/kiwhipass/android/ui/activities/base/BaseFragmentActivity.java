/*
 * Same title and up handling as BaseActivity for fragment screens; isChild defaults to false, so
 * home presses reach the superclass until setChild(true) is called.
 */
package fr.sysato.kiwhipass.android.ui.activities.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the screens with fragments: title and up navigation in the action bar. A child screen
 * shows the home as up, and the home item closes it.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

	private boolean isChild;

	public void setScreenTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
	}

	public void setScreenTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public void setChild(boolean child) {
		isChild = child;
		getSupportActionBar().setDisplayHomeAsUpEnabled(child);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (isChild && item.getItemId() == android.R.id.home) {
			// finish closes this screen and returns to the activity beneath it in the back stack.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
