/*
 * Collects a new user's first name, last name, email and password, checks that none is blank, and
 * posts them to the register route through RegisterTask off the main thread. register builds a
 * Navigator.ApiRequest and stores the started task in Navigator.currentLoadTask, which the wait
 * dialog's cancel listener uses to stop it. The task's result decides in onPostExecute whether the
 * screen is replaced by MainActivity or a message is shown. State is shared through Navigator's
 * static fields, such as appContext, waitDialog and httpClient.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Register form sent to rest_register. The "register" reply is parsed by ApiClient like a login,
 * so the new user is logged in; the main screen then opens with Navigator.pendingAction "register",
 * which opens the personal info form. That form asks for the mobile, with its code and prefix.
 */
public class RegisterActivity extends Activity {

	/**
	 * Bound in onCreate; register reads them, so they are null until onCreate has run.
	 */
	EditText firstNameText;
	EditText lastNameText;
	EditText emailText;
	EditText passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Points the shared Navigator.appContext at this activity.
		Navigator.appContext = this;
		firstNameText = (EditText) findViewById(R.id.register_firstname);
		lastNameText = (EditText) findViewById(R.id.register_lastname);
		emailText = (EditText) findViewById(R.id.register_email);
		passwordText = (EditText) findViewById(R.id.register_password);
	}

	/**
	 * Each field is required; the first empty one shows "<label> required" and gets the focus.
	 */
	public void register(View view) {
		EditText[] fields = { firstNameText, lastNameText, emailText, passwordText };
		for (EditText field : fields) {
			// Trimming makes a field of only spaces count as empty. This includes the password,
			// although the password is sent untrimmed.
			if (field.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), field.getHint() + " " + getResources().getString(R.string.required), Toast.LENGTH_LONG).show();
				field.requestFocus();
				return;
			}
		}

		// Without a network no request is built and only a toast is shown.
		if (Navigator.isNetworkAvailable(this)) {
			// Navigator.dataManager is reset before every registration attempt, even one that
			// later fails.
			Navigator.dataManager.reset();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
			params.add(new BasicNameValuePair("appId", Navigator.siteId));
			params.add(new BasicNameValuePair("lang", Navigator.languageCode));
			params.add(new BasicNameValuePair("firstname", firstNameText.getText().toString().trim()));
			params.add(new BasicNameValuePair("lastname", lastNameText.getText().toString().trim()));
			params.add(new BasicNameValuePair("email", emailText.getText().toString().trim()));
			// Unlike the other fields the password is sent as typed, so leading or trailing spaces
			// stay part of it.
			params.add(new BasicNameValuePair("password", passwordText.getText().toString()));

			String uri = getResources().getString(R.string.rest_register);
			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();
				request.method = "POST";
				request.route = uri;
				request.params = params;
				request.json = null;
				Navigator.lastRequestRoute = uri;
				// Stored so the wait dialog's cancel listener can reach this task. A new
				// RegisterTask is made on each tap, since an AsyncTask runs only once.
				Navigator.currentLoadTask = new RegisterTask().execute(request);
			} catch (Exception ex) {
				// Any exception while building or starting the request is shown as the server
				// being unreachable.
				Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
		}
	}

	public void close(View view) {
		finish();
	}

	protected class RegisterTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {

		/**
		 * Fallback reply with resultCode 0, returned when sendRequest throws.
		 */
		public ApiResponse response;

		@Override
		protected void onPreExecute() {
			Navigator.showWaitDialog(RegisterActivity.this, "");
			Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels whatever task Navigator.currentLoadTask holds, which register set to
					// this one.
					Navigator.currentLoadTask.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected ApiResponse doInBackground(Navigator.ApiRequest... requests) {
			try {
				response = new ApiResponse(RegisterActivity.this);
				response.resultCode = 0;
				// The reply from ApiClient is returned as is. A null reply skips every branch of
				// onPostExecute except dismissing the dialog.
				return new ApiClient().sendRequest(requests[0].method, requests[0].route, requests[0].params, requests[0].json);
			} catch (ParseException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			// After any exception, the fallback code 0 leads onPostExecute to show its
			// extraMessage, or server_unreachable if that is empty.
			return response;
		}

		/**
		 * Code 11 on "register" opens the main screen with the personal info form; any other code
		 * shows the server's message and the form stays.
		 */
		@Override
		protected void onPostExecute(ApiResponse result) {
			// Dismisses repeatedly until the shared dialog reports it is no longer showing.
			while (Navigator.waitDialog.isShowing()) {
				Navigator.waitDialog.dismiss();
			}
			if (result != null) {
				if (result.resultCode == 11 && result.apiName.equals("register")) {
					Navigator.pendingAction = "register";
					Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
					// Clearing the task removes this form and earlier screens, so Back from
					// MainActivity does not return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else if (result.extraMessage != null && !result.extraMessage.equals("")) {
					Toast.makeText(getApplicationContext(), result.extraMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// onPostExecute does not run for a cancelled AsyncTask, so shutting down the shared
			// Navigator.httpClient is the only cleanup here.
			Navigator.shutdownClient(Navigator.httpClient);
			super.onCancelled();
		}
	}
}
