/*
 * Loads a URL passed in the intent into a WebView and keeps all navigation inside it. Callers pass
 * URL_PARAM and may add TITLE_PARAM and HOOK_PARAM; without a URL the screen shows an error toast
 * and closes. myWebViewClient ends the screen in two cases. A URL containing the hook marks the
 * cached card ORDERED and returns ALL_WEBVIEW_HOOKED, while reaching the portal page sets
 * CardCacheManager's finished-transaction flag. The Back key steps through the WebView history
 * before it leaves the screen.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseActivity;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

/**
 * Displays a WebView to use KiwhiPass web portal
 * 
 */
public class OnTheWebActivity extends BaseActivity {

	// Constants
	public static final String URL_PARAM = "url";
	/**
	 * Matches the literal "cgu" key that MyAccountActivity uses for its title.
	 */
	public static final String TITLE_PARAM = "cgu";
	public static final String HOOK_PARAM = "hook";
	/**
	 * Compared by exact match: loading this page is taken as the end of a web transaction.
	 */
	private static final String KIWHI_PASS_WEB_PAGE = "https://selfcare-portal.example/sp00";

	private static final String GOOGLE_DOCS_PREFIX = "https://docs.google.com/gview?embedded=true&url=";

	// Fields
	private WebView webview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		setChild(true);
		final Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The hook and the title are optional and can be null
			String url = bundle.getString(URL_PARAM);
			String hook = bundle.getString(HOOK_PARAM);
			String title = bundle.getString(TITLE_PARAM);

			// Setting the title of the screen
			if (!TextUtils.isEmpty(title)) {
				setScreenTitle(title);
			}

			// A bundle that holds only a title or a hook still ends here.
			if (url == null) {
				Toast.makeText(this, R.string.errorUrl, Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
			webview = (WebView) findViewById(R.id.webview);
			webview.setWebViewClient(new myWebViewClient(this, hook));
			// Settings
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			// PDF files are shown through the Google Docs viewer
			if (url.endsWith(".pdf")) {
				// A PDF URL is wrapped in the viewer prefix, so the document opens as a page
				// inside the WebView.
				url = GOOGLE_DOCS_PREFIX + url;
			}
			webview.loadUrl(url);
		} else {
			Toast.makeText(this, R.string.errorUrl, Toast.LENGTH_LONG).show();
			this.finish();
		}

	}

	private class myWebViewClient extends WebViewClient {
		private final String TAG = myWebViewClient.class.getName();
		private String hook;
		private Activity host;

		public myWebViewClient(Activity host, String hook) {
			super();
			this.host = host;
			this.hook = hook;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// If the URL is the hook, then we stop displaying the webview
			if ((url != null) && (hook != null) && (url.contains(hook)) && (host != null)) {
				Log.i(TAG, "The webview hooked '" + hook + "'. Returning to activity.");
				// Ordering completed
				// Saving in the DB that we ordered, so that we don't try to get card info on the server
				Card card = CardCacheManager.getInstance().getCard(host);
				card.setStatus(CardStatus.ORDERED);
				// The ORDERED status is written to the cache before MyCardActivity receives the
				// result, so its later cache reads agree with it.
				card.retain(host);
				
				// No data intent is set, because MyCardActivity only checks the result code.
				host.setResult(ReturnCodes.ALL_WEBVIEW_HOOKED);
				host.finish();
			}
			// Back on the portal page: the transaction is finished
			else if (url.equals(KIWHI_PASS_WEB_PAGE)){
				Card card = CardCacheManager.getInstance().getCard(host);
            // MyCardActivity's onSuccess clears this flag again after its next successful refresh.
            CardCacheManager.getInstance().setHasFinishedTransaction(true);
            Log.e("onTheWebActivity", "Old Balance " + card.getBalance());
				host.finish();
			} else {
				view.loadUrl(url);
				// Every other URL is loaded in this same WebView. Returning true marks the load as
				// handled, so links never open outside the screen.
				return true;
			}
			// Returning false after finish() lets the WebView load the hooked or portal URL itself
			// while the screen closes.
			return false;
		}
	}

	/**
	 * Back first steps through pages visited inside the WebView. Only when there is no history
	 * left does it reach the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to
		// the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
}
