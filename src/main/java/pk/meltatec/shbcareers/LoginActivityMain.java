/*
 * Both login routes go through sendRequest, which puts app key, site id and language first and
 * starts LoginTask with the shared wait dialog and Navigator.currentLoadTask. The linkedInLogin
 * flag tells onPostExecute which route started the call. After a LinkedIn login refused with a
 * nonzero code, registerLinkedIn sends a second request to rest_register with the flag cleared. A
 * refused registration therefore ends in a message rather than another round.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.finja.R;
import pk.meltatec.shbcareers.listener.AutoLoginListener;

/**
 * Login screen: email and password go to rest_login; the "login" reply is parsed by ApiClient,
 * which stores the user id and fills Navigator.userProfile, and the main screen opens. LinkedIn
 * sign-in runs in LinkedInDialog, which calls onAction with the profile in
 * Navigator.linkedInProfile: that person is logged in, or registered when the server knows no such
 * account.
 */
public class LoginActivityMain extends Activity implements AutoLoginListener {

	EditText emailText;
	EditText passwordText;
	/** True while a LinkedIn login runs, so a refused login goes on to register the person. */
	Boolean linkedInLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Navigator.appContext = this;
		emailText = (EditText) findViewById(R.id.login_email);
		passwordText = (EditText) findViewById(R.id.login_password);
	}

	public void login(View view) {
		String email = emailText.getText().toString().trim();
		// The password is not trimmed, so spaces are sent as typed; only an empty string is
		// refused here.
		String password = passwordText.getText().toString();
		if (email.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_email) + " " + getResources().getString(R.string.required), Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_password) + " " + getResources().getString(R.string.required), Toast.LENGTH_LONG).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			// Cleared so that a refused email login shows the server's message instead of starting
			// a LinkedIn registration.
			linkedInLogin = false;
			sendRequest(getResources().getString(R.string.rest_login), params);
		}
	}

	public void linkedInLogin(View view) {
		new LinkedInDialog(this).show();
	}

	public void showRegister(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void showForgotPassword(View view) {
		startActivity(new Intent(this, ForgotPassword.class));
	}

	/**
	 * Called by LinkedInDialog once the LinkedIn profile is in Navigator.linkedInProfile. The
	 * access token LinkedInDialog stored in "user_info" stands in for the password.
	 */
	@Override
	public void onAction() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", Navigator.linkedInProfile.getEmail()));
		params.add(new BasicNameValuePair("li_token", linkedInToken()));
		linkedInLogin = true;
		sendRequest(getResources().getString(R.string.rest_login), params);
	}

	String linkedInToken() {
		SharedPreferences savedSession = getSharedPreferences("user_info", MODE_PRIVATE);
		// Gives an empty string when no token is stored, and that empty value is still sent as
		// li_token.
		return savedSession.getString("accessToken", "");
	}

	/** Registers the LinkedIn person: names, email, profile URL and token, no password. */
	void registerLinkedIn() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname", Navigator.linkedInProfile.getFirstName()));
		params.add(new BasicNameValuePair("lastname", Navigator.linkedInProfile.getLastName()));
		params.add(new BasicNameValuePair("email", Navigator.linkedInProfile.getEmail()));
		params.add(new BasicNameValuePair("profile_url", Navigator.linkedInProfile.getProfileUrl()));
		params.add(new BasicNameValuePair("li_token", linkedInToken()));
		// Cleared before sending, so a refused registration falls to the message branch instead of
		// calling registerLinkedIn again.
		linkedInLogin = false;
		sendRequest(getResources().getString(R.string.rest_register), params);
	}

	void sendRequest(String uri, ArrayList<NameValuePair> params) {
		if (Navigator.isNetworkAvailable(this)) {
			Navigator.dataManager.reset();
			// Inserted at positions 0 to 2, so for an email login the list becomes appKey, appId,
			// lang, email, password. The caller's list is changed in place.
			params.add(0, new BasicNameValuePair("appKey", Navigator.apiSecret));
			params.add(1, new BasicNameValuePair("appId", Navigator.siteId));
			params.add(2, new BasicNameValuePair("lang", Navigator.languageCode));
			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();
				request.method = "POST";
				request.route = uri;
				request.params = params;
				request.json = null;
				// Recorded before the task starts, so anything reading lastRequestRoute during the
				// call sees this route.
				Navigator.lastRequestRoute = uri;
				Navigator.currentLoadTask = new LoginTask().execute(request);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A "login" or "register" reply with code 11 opens the main screen; a "register" reply first
	 * sets Navigator.pendingAction so the personal info form opens there. Any other code shows the
	 * server's message and the screen stays.
	 */
	protected class LoginTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {

		public ApiResponse response;

		@Override
		protected void onPreExecute() {
			Navigator.showWaitDialog(LoginActivityMain.this, "");
			Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Navigator.currentLoadTask.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected ApiResponse doInBackground(Navigator.ApiRequest... requests) {
			try {
				response = new ApiResponse(LoginActivityMain.this);
				response.resultCode = 0;
				// Normally returns ApiClient's response. If any exception is thrown, the default
				// response with code 0 and no message is returned instead.
				return new ApiClient().sendRequest(requests[0].method, requests[0].route, requests[0].params, requests[0].json);
			} catch (ParseException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			while (Navigator.waitDialog.isShowing()) {
				Navigator.waitDialog.dismiss();
			}
			if (result != null) {
				// Both checks are needed: a code 11 reply whose apiName is neither login nor
				// register falls through to the branches below.
				if (result.resultCode == 11 && (result.apiName.equals("login") || result.apiName.equals("register"))) {
					if (result.apiName.equals("register")) {
						Navigator.pendingAction = "register";
					}
					Intent intent = new Intent(LoginActivityMain.this, MainActivity.class);
					// CLEAR_TOP closes any main screen already in the task, along with everything
					// above it, before the main screen is started.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (linkedInLogin && result.resultCode != 0) {
					registerLinkedIn();
				} else if (result.extraMessage != null && !result.extraMessage.equals("")) {
					Toast.makeText(getApplicationContext(), result.extraMessage, Toast.LENGTH_LONG).show();
				} else {
					// Reached when the reply carries no message, for example the default code 0
					// response after an exception.
					Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Closes the connections of the shared Navigator.httpClient through its connection
			// manager.
			Navigator.shutdownClient(Navigator.httpClient);
			super.onCancelled();
		}
	}
}
