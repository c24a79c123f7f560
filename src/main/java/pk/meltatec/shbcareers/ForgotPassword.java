/*
 * Password reset screen. sendEmail checks the email field and the network, builds a POST with app
 * key, site id, language and email, and starts ForgotPasswordTask. The task shows the shared
 * cancelable wait dialog and sends the request through ApiClient off the main thread. Back on the
 * main thread it shows the reply. Navigator.currentLoadTask holds the running task so that the
 * dialog's cancel can stop it.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.DialogInterface;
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
 * Sends the email to rest_forgotPassword and shows the server's message. On success the screen
 * closes; on failure (unknown email) it stays.
 */
public class ForgotPassword extends Activity {

	EditText emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		// Navigator.appContext is shared and static. Setting it here makes this screen the context
		// that getAppContext returns while it is open.
		Navigator.appContext = this;
		emailText = (EditText) findViewById(R.id.forgot_email);
	}

	public void sendEmail(View view) {
		// The value is trimmed, so an email made only of spaces counts as empty and never reaches
		// the server.
		String email = emailText.getText().toString().trim();
		if (email.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_email) + " " + getResources().getString(R.string.required), Toast.LENGTH_LONG).show();
			emailText.requestFocus();
		} else if (Navigator.isNetworkAvailable(this)) {
			// Puts the shared ApiResponse back to code 0 and empty strings before the new call.
			Navigator.dataManager.reset();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
			params.add(new BasicNameValuePair("appId", Navigator.siteId));
			params.add(new BasicNameValuePair("lang", Navigator.languageCode));
			params.add(new BasicNameValuePair("email", email));

			String uri = getResources().getString(R.string.rest_forgotPassword);
			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();
				request.method = "POST";
				request.route = uri;
				request.params = params;
				request.json = null;
				// Recorded before the task starts, so anything reading lastRequestRoute during the
				// call sees this route.
				Navigator.lastRequestRoute = uri;
				// The task is kept in currentLoadTask so that the wait dialog's cancel listener
				// can reach it.
				Navigator.currentLoadTask = new ForgotPasswordTask().execute(request);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
		}
	}

	public void close(View view) {
		finish();
	}

	/**
	 * Success is result code 11. Any other code, including the default 0, keeps the screen open.
	 */
	protected class ForgotPasswordTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {

		public ApiResponse response;

		@Override
		protected void onPreExecute() {
			Navigator.showWaitDialog(ForgotPassword.this, "");
			Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels whichever task currentLoadTask holds at that moment. With interrupt
					// set to true, onCancelled then shuts down the shared HTTP client.
					Navigator.currentLoadTask.cancel(true);
				}
			});
			super.onPreExecute();
		}

		@Override
		protected ApiResponse doInBackground(Navigator.ApiRequest... requests) {
			try {
				response = new ApiResponse(ForgotPassword.this);
				response.resultCode = 0;
				// Normally returns ApiClient's response. If any exception is thrown, the catches
				// fall through to the default response with code 0 and no message, which
				// onPostExecute shows as server unreachable.
				return new ApiClient().sendRequest(requests[0].method, requests[0].route, requests[0].params, requests[0].json);
			} catch (ParseException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			// dismiss is repeated for as long as the shared dialog still reports that it is
			// showing.
			while (Navigator.waitDialog.isShowing()) {
				Navigator.waitDialog.dismiss();
			}
			if (result != null) {
				// A server message always wins. Without one, any code other than 11 (for example 0
				// after a failed call) shows the generic unreachable text, and code 11 with no
				// message shows nothing.
				if (result.extraMessage != null && !result.extraMessage.equals("")) {
					Toast.makeText(getApplicationContext(), result.extraMessage, Toast.LENGTH_LONG).show();
				} else if (result.resultCode != 11) {
					Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
				}
				// Only code 11 closes the screen, so a refused email leaves the field in place for
				// another try.
				if (result.resultCode == 11) {
					finish();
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
