/*
 * Hosts a WebView that runs a single sign-on flow and captures the token it ends with. onCreate
 * takes the start URL from deep-link data, or else from the extras or saved state. Any failure
 * while reading it reports an error and closes the screen. SsoWebViewClient checks each
 * navigation. A URL on the app's own server that reaches sso/api.php with a token has its values
 * stored in the "pelviriaAuth" preferences, and the task is restarted at Activity_LoggingIn. Any
 * other URL keeps loading in the same view.
 */
package miraro.pelviria;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import core.schoox.NotificationRouter;
import core.schoox.login.Activity_LoggingIn;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;

public class Activity_AppToAppSaml extends PelviriaActivity {
	/**
	 * Lets the inner WebViewClient and the menu handler use this instance as a Context and finish
	 * it.
	 */
	private Activity_AppToAppSaml activity;
	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * url is the page the WebView loads and is written out again in onSaveInstanceState; title is
	 * saved alongside it.
	 */
	private String url, title;

	/**
	 * The up arrow shown here is handled in onOptionsItemSelected, which finishes the activity.
	 */
	private void setupToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("24 May Version");
	}

	/**
	 * Reads the URL to load from the given bundle.
	 */
	protected void loadUrlFromBundle(Bundle bundle) {
		AppUtils.log("parseBundle");
		// The key matches the one onSaveInstanceState writes, so a recreated activity loads the
		// same page; a null bundle throws here and is caught in onCreate.
		this.url = bundle.getString("url");
	}

	/**
	 * Reads the URL to load from a deep link; only a URL of the app's own server is taken.
	 * @param uri The URL to load in the SAML provider
	 */
	protected void loadUrlFromUri(Uri uri) {
		AppUtils.log("parseIntentUri");
		this.url = uri.getQueryParameter("url");
		// The thrown exception reaches the catch in onCreate, which reports the error and finishes
		// before any WebView setup.
		if (!AppUtils.getBaseUrl(url).equals(AppUtils.baseUrl)) {
			throw new IllegalArgumentException("not the server's host: " + url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		activity = this;

		// A deep link carries the URL in the intent data; otherwise it comes from the extras or the saved state.
		try {
			Intent intent = getIntent();
			if (intent.getData() != null) {
				loadUrlFromUri(intent.getData());
			} else {
				loadUrlFromBundle(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
			}
		} catch (Exception e) {
			// Returning here skips the WebView setup, so no load is attempted with a missing or
			// rejected URL.
			NotificationRouter.reportError(this);
			finish();
			return;
		}

		setupToolbar();

		progressBar = (ProgressBar) findViewById(R.id.smooth_progress_bar);
		// Stays hidden until SsoWebViewClient.onPageStarted shows it for the first load.
		progressBar.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.web);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// With multiple windows off, pages that open a new window do not create a second WebView.
		webView.getSettings().setSupportMultipleWindows(false);
		
		// Clearing the cache and then turning caching off makes every page of the flow come from
		// the network.
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebViewClient(new SsoWebViewClient());

                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.acceptCookie();
                // Third-party cookies are allowed for this WebView, so cookies set by other
                // domains during the redirects are kept.
                cookieManager.setAcceptThirdPartyCookies(webView, true);

			webView.loadUrl(url);

	}
	
	/**
	 * Shows the progress bar from page start to page finish and intercepts the navigation that
	 * carries the sign-on result.
	 */
	private class SsoWebViewClient extends WebViewClient {
		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AppUtils.log("page finished:" + url);
			progressBar.setVisibility(View.GONE);
		}
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			AppUtils.log("page started:" + url);
			progressBar.setVisibility(View.VISIBLE);
		}
		/**
		 * All three checks must hold. For "…/sso/api.php?token=abc&acadId=7&path=home&x=1", the
		 * token is "abc", acadId is "7", and the path is the base URL plus "home&x=1", because
		 * path takes the whole remainder.
		 */
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.log("override url:" + url);
			if (AppUtils.getBaseUrl(url).equals(AppUtils.baseUrl) && url.contains("sso/api.php") && url.contains("token=")) {
				String token = url.split("token=")[1].split("&")[0];
				SharedPreferences.Editor sharedEditor = getSharedPreferences("pelviriaAuth", MODE_PRIVATE).edit();
				sharedEditor.putString("ssotoken", token);

				if (url.contains("acadId=")) {
					sharedEditor.putString("ssoacademyid", url.split("acadId=")[1].split("&")[0]);
				}

				if (url.contains("path=")) {
					String path = AppUtils.getBaseUrl(url) + url.split("path=")[1];
					sharedEditor.putString("ssopath", path);
				}

				// Login type 1 marks this sign-on login; the login screen sets 0 for an email and
				// password login.
				AppUtils.setLoginType(activity, 1);
				sharedEditor.apply();

				// With auto_logout set, a later start of the login screen logs the session out
				// instead of restoring it.
				AppUtils.getPrefs(activity).edit().putBoolean("auto_logout", true).apply();

				Intent intent = new Intent(activity, Activity_LoggingIn.class);
				// Clearing the task makes Activity_LoggingIn the only activity, so Back cannot
				// return to the sign-on page.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				AppUtils.log("SSO: token received");
				startActivity(intent);
				activity.finish();
				return true;
			} else {
				// Loading the URL here and returning true keeps every other navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				activity.finish();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by loadUrlFromBundle when the activity is recreated.
		outState.putString("url", url);
		outState.putString("title", title);
	}

}
