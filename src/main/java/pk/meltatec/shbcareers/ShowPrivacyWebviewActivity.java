/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, keeping a progress
 * bar up until the page finishes loading. When the activity is recreated from saved state, it
 * opens the splash screen and closes instead.
 */
package pk.meltatec.shbcareers;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import pk.meltatec.finja.R;

public class ShowPrivacyWebviewActivity extends BaseActivity {

	private ProgressBar progressBar;
	private WebView webView;
	private String url; // webview url
	String pageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onSaveInstanceState always stores a flag, so any recreated instance arrives with a
		// non-null bundle and takes this path.
		if (savedInstanceState != null) {
			Navigator.openSplash(this);
			finish();
		} else {
			setContentView(R.layout.activity_show_cv);
			progressBar = (ProgressBar) findViewById(R.id.progress);
			pageUrl = getIntent().getStringExtra("url");
			url = getIntent().getStringExtra("url");
			webView = (WebView) findViewById(R.id.fullscreen_content);
			webView.setWebViewClient(new UrlOverrideClient());

			// Turn on JavaScript
			webView.getSettings().setJavaScriptEnabled(true);
			// Finally loading the url
			webView.loadUrl(url);
			webView.setWebViewClient(new WebViewClient() {
		
				@Override

				public void onPageFinished(WebView view, String url) {
					// Runs after each page finishes, swapping the progress bar for the loaded
					// page.
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class UrlOverrideClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("Boolean", true);
	}
}
