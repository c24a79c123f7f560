/*
 * Shows a full-screen portrait splash that sets the locale from preferences and stores the app
 * version when it is new. It then replaces the Navigator profiles, loads the lookup lists and, if
 * a network is available, sends a heartbeat GET through an AsyncTask. Result code 11 routes to the
 * main screen when a user id is known, or to the login screen otherwise. Any other code shows a
 * retry dialog. Back cancels the running task unless upgrading is set.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.finja.R;

public class SplashActivity extends Activity {
	private static String className = SplashActivity.class.getName();
	private static long retryDelay = 2;
	Boolean upgrading = false;

	private static String CREATE_PLACES_SQL = "CREATE TABLE "
			+ "PLACES (PlaceId INTEGER PRIMARY KEY, PlaceName TEXT, Status NUMERIC)";

	/**
	 * Slides in the login screen and finishes the splash so Back cannot return to it. The View
	 * argument is unused, and handleResult passes null.
	 */
	public void showLoginScreen(View view) {
		Intent loginIntent = new Intent(this, LoginActivityMain.class);
		startActivity(loginIntent);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		this.finish();
	}

	public void showMainScreen(View view) {
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		this.finish();
	}

	/**
	 * Passes isFromSplash=true as an extra, then finishes the splash like the other navigation
	 * methods.
	 */
	public void showLangScreen(View view) {
		Intent intent = new Intent(this, LanguageSelectActivity.class);
		intent.putExtra("isFromSplash", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		this.finish();
	}

	/**
	 * Reads this package's versionCode from PackageManager. If the lookup fails, it logs the error
	 * and returns 0.
	 */
	public Integer getVersionCode() {
		Integer myVersionCode = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			myVersionCode = pInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return myVersionCode;
	}

	/**
	 * Does the same lookup for versionName, falling back to "0" on failure.
	 */
	public String getVersionName() {
		String myVersionName = "0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			myVersionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return myVersionName;
	}

	@Override
	public void onBackPressed() {
		// When upgrading is false, the activity finishes and Navigator.currentLoadTask is
		// cancelled. AsyncTask then calls onCancelled instead of onPostExecute, so no screen
		// switch follows.
		if (!upgrading) {
			super.onBackPressed();
			Navigator.currentLoadTask.cancel(true);
		} else {
			Toast.makeText(getApplicationContext(),
					"Upgrading to new version, Please wait!", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash);
		Navigator.sessionKey = "";
		Navigator.appContext = this;

		// With multiLanguage, the saved "lang" preference is used, falling back to "en" when
		// empty. Without it, "en" is written to preferences first, so languageCode and the locale
		// end up English.
		if (Navigator.multiLanguage) {
			Navigator.languageCode = Navigator.defaultPrefs.getString("lang",
					"");
			if (Navigator.languageCode.equals("")) {
				Navigator.languageCode = "en";
				Navigator.setLocale(getApplicationContext(),
						Navigator.languageCode);
			} else {
				Navigator.setLocale(getApplicationContext(),
						Navigator.languageCode);
			}
		} else {
			Navigator.defaultPrefs.edit().putString("lang", "en").commit();
			Navigator.languageCode = Navigator.defaultPrefs.getString("lang",
					"");
			Navigator.setLocale(getApplicationContext(), "en");
		}

		// The version prefs and the sync timestamp are rewritten only when isNewVersion returns
		// true.
		boolean isInsertVersion = Navigator.isNewVersion(getVersionCode(),
				getVersionName(), new Date().getTime());

		if (isInsertVersion) {
			if (Navigator.defaultPrefs.getString("gcm_id", "") != "") {
			}

			Navigator.defaultPrefs.edit()
					.putInt("appversion_code", getVersionCode()).commit();
			Navigator.defaultPrefs.edit()
					.putString("appversion_name", getVersionName()).commit();

			// Only version codes of 3 and above reset the stored last-sync time, and only when
			// isNewVersion reported a new version.
			if (getVersionCode() >= 3) {
				Navigator.defaultPrefs.edit()
						.putString("lastSyncInMilliSeconds", "1390330800000")
						.commit();
			}
		}

		// These are read back from preferences, not from PackageManager. When no new version was
		// recorded, they keep the earlier stored values, or 0 and "" if nothing was ever stored.
		Navigator.appVersionCode = Navigator.defaultPrefs.getInt(
				"appversion_code", 0);
		Navigator.appVersionName = Navigator.defaultPrefs.getString(
				"appversion_name", "");

		// Fresh profile objects replace any left in Navigator from an earlier run before the
		// lookup lists load.
		Navigator.userProfile = new UserData();
		Navigator.userProfile.reset();

		Navigator.linkedInProfile = new ProfileData();
		Navigator.linkedInProfile.reset();

		Navigator.loadSalutations();
		Navigator.loadCountries();
		Navigator.loadLanguageLevels();
		Navigator.loadCities("1");
		Navigator.loadFunctionalAreas();
		Navigator.loadGenders();
		Navigator.loadIndustries();
		Navigator.loadLanguages();
		Navigator.loadMaritalStatuses();
		Navigator.loadExperience();
		Navigator.loadCareerLevels();
		Navigator.loadResultTypes();
		Navigator.loadResultValues("GPA", 5);
		Navigator.loadResultOutOf();
		Navigator.loadYears();

		ImageView image = (ImageView) findViewById(R.id.splash_image);
		// Without a network, only the dialog appears and no task starts, so currentLoadTask keeps
		// whatever value it held before.
		if (Navigator.isNetworkAvailable(this)) {
			Navigator.dataManager.reset();
			requestHeartBeat();
		} else {
			Navigator.showMessageDialog(this, "", getResources().getString(
					R.string.network_not_available), 1, 1);
		}
	}

	/**
	 * Builds the query from Navigator's key, site id, language and stored version name, then
	 * starts HeartBeatTask. An exception while building or starting the request shows a
	 * server-unreachable toast instead.
	 */
	void requestHeartBeat() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
		params.add(new BasicNameValuePair("appId", Navigator.siteId));
		params.add(new BasicNameValuePair("lang", Navigator.languageCode));
		params.add(new BasicNameValuePair("ver", Navigator.appVersionName));

		try {
			Navigator.ApiRequest newRequest = new Navigator.ApiRequest();
			newRequest.method = "GET";
			newRequest.route = this.getResources()
					.getString(R.string.rest_heartBeat);
			newRequest.params = params;
			newRequest.json = null;
			Navigator.lastRequestRoute = this.getResources().getString(
					R.string.rest_heartBeat);
			Navigator.currentLoadTask = new HeartBeatTask().execute(newRequest);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					R.string.server_unreachable, Toast.LENGTH_LONG).show();
		}
	}

	protected class HeartBeatTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {

		public ApiResponse result;

		/**
		 * result starts as a placeholder with resultCode 0. If sendRequest throws, the exception
		 * is swallowed and the placeholder is returned, so handleResult shows the retry dialog. If
		 * sendRequest returns null, handleResult does nothing.
		 */
		protected ApiResponse fetch(Navigator.ApiRequest... requests) {
			try {
				result = new ApiResponse(SplashActivity.this);
				result.resultCode = 0;
				ApiClient client = new ApiClient();
				return client.sendRequest(requests[0].method,
						requests[0].route, requests[0].params,
						requests[0].json);
			} catch (ParseException ex) {

			} catch (SocketTimeoutException ex) {

			} catch (UnknownHostException ex) {

			} catch (IOException ex) {

			} catch (Exception ex) {

			}
			return result;
		}

		@Override
		protected ApiResponse doInBackground(Navigator.ApiRequest... requests) {
			return fetch(requests);
		}

		protected void handleResult(ApiResponse result) {
			if (result != null) {
				// Code 11 is treated as success. A non-empty user id goes to the main screen, and
				// an empty one goes to the login screen.
				if (result.resultCode == 11) {
					if (!Navigator.userProfile.getUserId().equals("")) {
						showMainScreen(null);
					} else {
						// notify may only be called while holding the monitor of defaultPrefs,
						// hence the synchronized block. It wakes one thread waiting on that
						// object.
						synchronized (Navigator.defaultPrefs) {
							showLoginScreen(null);
							Navigator.defaultPrefs.notify();
						}
					}
				} else {
					Navigator.showMessageDialog(SplashActivity.this, "",
							"Could not connect to server, Please retry.",
							1, 1);
				}
			}
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			// AsyncTask runs this on the UI thread, which is why handleResult can start activities
			// and show dialogs directly.
			handleResult(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Runs after cancel in place of onPostExecute and shuts down the shared HTTP client.
			Navigator.shutdownClient(Navigator.httpClient);
			super.onCancelled();
		}
	}
}
