/*
 * onCreate loads an authorization page into the WebView, with a fresh random state.
 * shouldOverrideUrlLoading catches the redirect to CALLBACK_URL, checks the state and hands the
 * code to AccessTokenTask. That task POSTs the token request, saves the token and its expiry in
 * the user_info preferences, then starts FetchProfileTask to GET the profile JSON. One shared wait
 * dialog spans both tasks, and Navigator.currentLoadTask is replaced at each step so that its
 * cancel listener stops whichever task is running. The hosts and requestState are static, so the
 * most recently built dialog sets them for every instance.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.finja.R;
import pk.meltatec.shbcareers.listener.AutoLoginListener;

/**
 * Dialog that runs the OAuth 2 authorization-code flow in a WebView, stores the token, loads the
 * member profile into Navigator.linkedInProfile and then notifies the owning activity.
 */
public class LinkedInDialog extends Dialog {
	private static final String CALLBACK_URL = "http://www.careerportal.example/";
	private static final String API_KEY = "YOUR_LINKEDIN_CLIENT_ID";
	private static final String API_SECRET = "YOUR_LINKEDIN_CLIENT_SECRET";
	private static final String STATE = "E3ZYKC1T6H2yP4z";
	private static final SecureRandom STATE_RANDOM = new SecureRandom();
	/**
	 * Written on the UI thread by buildAuthUrl and read in shouldOverrideUrlLoading. Each new
	 * authorization URL replaces it, so only a redirect from the latest page can match.
	 */
	private static volatile String requestState;
	/** LinkedIn's sign-in and API hosts, from the settings linkedin_www_host and linkedin_api_host. */
	private static String wwwHost, apiHost;

	private ProgressBar progressBar;
	private WebView webView;
	private ImageView logoView;
	Context context;

	AutoLoginListener callback;

	public LinkedInDialog(Activity context) {
		super(context);
		// The activity is cast to LoginActivityMain and then to AutoLoginListener. Passing any
		// other activity throws ClassCastException here.
		this.context = (LoginActivityMain)context;
		this.callback = (AutoLoginListener)this.context;
		wwwHost = context.getString(R.string.linkedin_www_host);
		apiHost = context.getString(R.string.linkedin_api_host);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Dismissing explicitly closes the dialog even when it is not cancelable and the default
		// back handling would leave it open.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature must come before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkedin_dialog);
		progressBar = (ProgressBar)findViewById(R.id.progessBar);
		logoView = (ImageView)findViewById(R.id.logo);
		webView = (WebView)findViewById(R.id.webkitWebView1);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every finished page, not only the first. It reveals the web
				// content and hides the progress bar and logo.
				webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                logoView.setVisibility(View.INVISIBLE);
			}

			// Catches the OAuth redirect and exchanges the returned code for an access token
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so any URL beginning with the callback address counts as
				// the redirect, query string included.
				if (url.startsWith(CALLBACK_URL)) {
					Uri uri = Uri.parse(url);
					String state = uri.getQueryParameter("state");
					String expectedState = requestState;
					// The redirect is rejected unless its state equals the value made in
					// buildAuthUrl. A redirect with no state, or a dialog whose state is still
					// null, also only logs here.
					if (state != null && expectedState != null && state.equals(expectedState)) {
                        String code = uri.getQueryParameter("code");
                        // A matching redirect without a code starts nothing, and the dialog stays
                        // on its current page.
                        if (code != null) {
                            String requestUrl = buildTokenUrl(code);
                            // Kept where the wait dialog's cancel listener looks for it.
                            Navigator.currentLoadTask = new AccessTokenTask().execute(requestUrl);
                        }
					} else {
						Log.e("Authorize", "State token doesn't match");
					}
				} else {
                    // Every other link is loaded in this same WebView. Returning true stops the
                    // default handling, so the callback page itself is never fetched.
                    webView.loadUrl(url);
				}
				return true;
			}
		});

		// Each onCreate builds a new URL, which also replaces requestState.
		String url = buildAuthUrl();
        webView.loadUrl(url);
	}

	private static String buildTokenUrl(String code) {
		StringBuilder builder = new StringBuilder();
        // The one-time code, client id, secret and the same redirect URI all travel in the query
        // string. AccessTokenTask sends this URL as a POST with no body.
        builder.append(wwwHost + "/uas/oauth2/accessToken?grant_type=authorization_code");
		builder.append("&code=");
		builder.append(code);
		builder.append("&client_id=");
		builder.append(API_KEY);
		builder.append("&redirect_uri=");
		builder.append(CALLBACK_URL);
		builder.append("&client_secret=");
		builder.append(API_SECRET);
		return builder.toString();
	}

	private static String buildAuthUrl() {
		StringBuilder builder = new StringBuilder();
        builder.append(wwwHost + "/uas/oauth2/authorization?response_type=code");
		builder.append("&client_id=");
		builder.append(API_KEY);
		// The state must be stored before the page loads so that shouldOverrideUrlLoading can
		// compare the redirect against it.
		requestState = newState();
		builder.append("&state=");
		builder.append(requestState);
		builder.append("&redirect_uri=");
		builder.append(CALLBACK_URL);
		return builder.toString();
	}

	private static String newState() {
		// 130 random bits printed in base 32 give at most 26 characters, since each digit carries
		// 5 bits.
		return new BigInteger(130, STATE_RANDOM).toString(32);
	}

	/**
	 * Takes the token URL and returns true only when a token with a positive lifetime was received
	 * and saved.
	 */
	private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			Navigator.showWaitDialog(LinkedInDialog.this.context, "");
			// The listener cancels whatever task Navigator.currentLoadTask holds at the moment of
			// cancelling. That is why each step replaces that field.
			Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Navigator.currentLoadTask.cancel(true);
                }
            });
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			// An empty argument list skips the request and returns false.
			if (urls.length > 0) {
				String url = urls[0];
				HttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {
					HttpResponse response = client.execute(httpPost);
					if (response != null) {
						StatusLine status = response.getStatusLine();
						int statusCode = status.getStatusCode();

						if (statusCode == HttpStatus.SC_OK) {
							String entity = EntityUtils.toString(response.getEntity());
                            JSONObject jsonObject = new JSONObject(entity);
                            // A missing expires_in stays 0 and fails the check below, even when a
                            // token came back.
                            int expiresIn = 0;
                            String accessToken = null;
                            if (jsonObject.has("expires_in")) {
                                expiresIn = jsonObject.getInt("expires_in");
                            }
                            if (jsonObject.has("access_token")) {
                                accessToken = jsonObject.getString("access_token");
                            }

                            if (expiresIn > 0 && accessToken != null) {
                                // The expiry is stored as an absolute time in milliseconds. For
                                // example, expires_in 3600 gives now plus one hour.
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.SECOND, expiresIn);
                                long expires = calendar.getTimeInMillis();

                                // The token and expiry go into the private user_info preferences
                                // under the keys accessToken and expires. commit writes
                                // synchronously, and this runs off the UI thread.
                                SharedPreferences savedSession = Navigator.appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = savedSession.edit();

                                editor.putLong("expires", expires);
                                editor.putString("accessToken", accessToken);
                                editor.commit();
                                return true;
                            }
						}
					}
				} catch (IOException e) {
					Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
				} catch (ParseException e) {
					Log.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
				} catch (JSONException e) {
					Log.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
				}
			}
			// A non-200 status, a missing field or any caught exception all end here with false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// The token is read back from the preferences that doInBackground wrote, rather
				// than being passed along as the task result.
				SharedPreferences savedSession = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String accessToken = savedSession.getString("accessToken", null);
                Navigator.linkedInProfile.setAccessToken(accessToken);
				if (accessToken != null) {
                    String requestUrl = buildProfileUrl(accessToken);
                    // The wait dialog stays up, so its cancel listener must reach this task now.
                    Navigator.currentLoadTask = new FetchProfileTask().execute(requestUrl);
                }
			} else {
				// No token: nothing follows that would clear the wait dialog.
				while (Navigator.waitDialog.isShowing()) {
					Navigator.waitDialog.dismiss();
				}
			}
		}
	}

	private static final String buildProfileUrl(String accessToken) {
		// The path selects the listed profile fields, and the token travels as a query parameter
		// rather than a header.
		return apiHost + "/v1/people/~:(id,first-name,last-name,public-profile-url,picture-url,email-address,picture-urls::(original))" + "?oauth2_access_token=" + accessToken;
	}

	/**
	 * Fetches the profile with a GET and turns a 200 body into a JSONObject. Any other outcome
	 * yields null.
	 */
	private class FetchProfileTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... urls) {
			return requestJson(urls);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			handleProfile(jsonObject);
		}

		protected JSONObject requestJson(String... urls) {
			if (urls.length > 0) {
				String url = urls[0];
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				// The header asks the API for a JSON body, which is then parsed.
				httpGet.setHeader("x-li-format", "json");
				try {
					HttpResponse response = client.execute(httpGet);
					if (response != null) {
						StatusLine status = response.getStatusLine();
						int statusCode = status.getStatusCode();

						if (statusCode == HttpStatus.SC_OK) {
							String entity = EntityUtils.toString(response.getEntity());
                            return new JSONObject(entity);
						}
					}
				} catch (IOException e) {
					Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
				} catch (JSONException e) {
					Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
				}
			}
			// A non-200 status, an I/O or JSON error, or an empty argument list all give null.
			return null;
		}

		protected void handleProfile(JSONObject response) {
            // The wait dialog is cleared before the response is inspected, so it closes even when
            // the fetch failed.
            while (Navigator.waitDialog.isShowing()) {
                Navigator.waitDialog.dismiss();
            }

			// A null response leaves the LinkedIn dialog open and tells the listener nothing. If
			// any of the four keys is missing, getString throws, so the remaining setters, the
			// callback and the dismiss are all skipped.
			if (response != null) {

				try {
					Navigator.linkedInProfile.setFirstName(response.getString("firstName"));
					Navigator.linkedInProfile.setLastName(response.getString("lastName"));
					Navigator.linkedInProfile.setEmail(response.getString("emailAddress"));
					Navigator.linkedInProfile.setProfileUrl(response.getString("publicProfileUrl"));

					if (callback != null) {
						// The listener runs only after all four profile fields are set, and before
						// this dialog is dismissed.
						callback.onAction();
					}

					LinkedInDialog.this.dismiss();

				} catch (JSONException e) {
					Log.e("Authorize", "Error Parsing json " + e.getLocalizedMessage());
				}
			}
		}
	}
}
