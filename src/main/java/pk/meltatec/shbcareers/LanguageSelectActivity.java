/*
 * Screen with two buttons. Each stores a language code, switches the locale and moves on to the
 * next screen, which slides in from the top.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pk.meltatec.finja.R;

/**
 * Language choice, "en" or "ar". The code is saved as "lang" in Navigator.defaultPrefs and the
 * locale is switched. Opened from the splash ("isFromSplash") it goes on to the screen the splash
 * would open; otherwise the main screen is created anew in the new language.
 */
public class LanguageSelectActivity extends Activity {

	Boolean isFromSplash = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_select);
		// Defaults to false when the extra is missing, as when openLanguageChooser starts this
		// screen.
		isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
	}

	public void selectEnglish(View view) {
		selectLanguage("en");
	}

	public void selectArabic(View view) {
		selectLanguage("ar");
	}

	void selectLanguage(String code) {
		// commit writes synchronously, so the choice is on disk before the next screen starts and
		// reads it.
		Navigator.defaultPrefs.edit().putString("lang", code).commit();
		Navigator.languageCode = code;
		// Changes both the JVM default locale and the configuration of the application context's
		// resources.
		Navigator.setLocale(getApplicationContext(), code);

		Intent intent;
		if (isFromSplash) {
			// Same routing as the splash: a stored user goes to the main screen, else to login.
			if (!Navigator.userProfile.getUserId().equals("")) {
				intent = new Intent(this, MainActivity.class);
			} else {
				intent = new Intent(this, LoginActivityMain.class);
			}
		} else {
			// CLEAR_TOP alone closes the open main screen and creates it anew in the new language.
			intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		// finish removes the chooser, so Back from the next screen does not return to it.
		finish();
	}
}
