/*
 * Drives the account flows end to end under Robolectric. Each test starts at the splash or login
 * screen through AppTestBase, types into fields and clicks, then follows each started intent with
 * nextStarted and launch while the careers server and the LinkedIn sign-in server run locally.
 * Assertions read static state in Navigator (preferences, user profile, pending action, wait
 * dialog), which outlives a test, so a value such as pendingAction is reset by hand. The static
 * helpers here are package-visible, and type is reused by ApiClientRulesTest.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6 of JOBS.md: start, choose language, log in, LinkedIn sign-in, register, forgot password. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Sets the field's text directly, as finished typing would leave it; an id missing from the
     * layout fails with a NullPointerException rather than an assertion.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String toast() {
        // Only the most recent toast is readable, so a check must run after the action that shows
        // its message; the value is null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static String started(Activity from) {
        // Reads from the given activity's shadow and consumes the intent, so a second call sees
        // the next one; null means nothing further was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Job 1: the splash sets the locale, stores the version, loads the lookup lists and routes on the heartbeat. */
    @Test
    public void startRoutesToLoginAfterTheHeartbeat() throws Exception {
        // startAtLogin returns only after the login intent appears, so everything the splash
        // stores before routing can be checked here.
        startAtLogin();
        assertEquals("en", Navigator.languageCode);
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName,
                Navigator.defaultPrefs.getString("appversion_name", null));
        // Index 0 must hold -100, and a size above two shows that loaded entries follow it.
        assertEquals("-100", Navigator.countryIds.get(0));
        assertTrue(Navigator.countryIds.size() > 2);
        assertTrue(Navigator.cityLabels.size() > 2);
        assertEquals("Y", Navigator.featuresPrefs.getString("events", ""));
    }

    /** Job 2: Arabic chosen at the splash is saved, switches the locale, and the main screen (main_view_ar) shows Arabic digits. */
    @Test
    public void arabicChoiceSwitchesLayoutsAndDigits() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextStarted(); // the heartbeat's route to login
        ((SplashActivity) splash).showLangScreen(null);
        // Because the heartbeat's route was drained first, this intent is the one showLangScreen
        // started.
        Intent chooser = nextStarted();
        assertEquals(LanguageSelectActivity.class.getName(), chooser.getComponent().getClassName());
        Activity language = launch(chooser);
        click(language, R.id.lang_arabic);
        Intent toLogin = nextStarted();
        assertEquals(LoginActivityMain.class.getName(), toLogin.getComponent().getClassName());
        // Both the stored lang preference and the application's locale must read ar by the time
        // the chooser has routed on to login.
        assertEquals("ar", Navigator.defaultPrefs.getString("lang", ""));
        assertEquals("ar", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());

        LoginActivityMain login = launch(toLogin);
        type(login, R.id.login_email, "ahmed.khan@example.com");
        type(login, R.id.login_password, "ahmed123");
        click(login, R.id.login_button);
        MainActivity main = launch(nextStarted());
        // The percentage text fills only after the profile loads in the background, so the test
        // idles until some text appears before checking it.
        idleUntil(() -> !String.join("", texts(main.getWindow().getDecorView(), R.id.progressPercent)).isEmpty());
        String shown = String.join("", texts(main.getWindow().getDecorView(), R.id.progressPercent));
        // The pattern accepts only the Arabic-Indic digits U+0660 to U+0669, so one Western digit
        // or an empty string fails; the message shows what was rendered.
        assertTrue(shown, shown.matches("[\u0660-\u0669]+"));
    }

    /** Job 2 from the events screen's settings option: the main screen comes up again in the chosen language, each way. */
    @Test
    public void settingsOptionBringsTheMainScreenBackInTheChosenLanguage() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // Each pair is a language code and the digit pattern the progress text must match after
        // switching; Arabic runs first, so the English pass also proves the switch back.
        for (String[] way : new String[][] {{"ar", "[\u0660-\u0669]+"}, {"en", "[0-9]+"}}) {
            // Drawer row 10 opens the events screen, whose settings option leads to the language
            // chooser.
            EventsAndAppJobsTest.clickDrawerRow(main, 10);
            click(launch(nextStarted()), R.id.settingsMenuOption);
            click(launch(nextStarted()), way[0].equals("ar") ? R.id.lang_arabic : R.id.lang_english);
            Intent back = nextStarted();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            // The system hands a SINGLE_TOP intent to the main screen already open; else it starts one anew.
            if ((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // Delivering the intent to the open instance checks that an existing main screen
                // redraws in the new locale rather than keeping its old texts.
                main.onNewIntent(back);
            } else {
                main = launch(back);
            }
            assertEquals(way[0], main.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // main is reassigned inside the loop, so the lambda below needs this effectively final
            // copy.
            MainActivity shown = main;
            idleUntil(() -> !String.join("", texts(shown.getWindow().getDecorView(), R.id.progressPercent)).isEmpty());
            String digits = String.join("", texts(main.getWindow().getDecorView(), R.id.progressPercent));
            assertTrue(digits, digits.matches(way[1]));
        }
    }

    /** Job 3: a wrong password shows the server's message and stays; the right one stores the user and opens the main screen. */
    @Test
    public void logInStoresTheUserAndOpensTheMainScreen() throws Exception {
        LoginActivityMain login = startAtLogin();
        type(login, R.id.login_email, "ahmed.khan@example.com");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        // The failed login is handled in the background, so the test idles until the toast arrives
        // and only then checks that nothing started and no userId was stored.
        idleUntil(() -> "Invalid email or password".equals(toast()));
        assertNull(started(login));
        assertEquals("", Navigator.customerPrefs.getString("userId", ""));

        // The same screen is reused for the retry, which shows that a failed attempt leaves it
        // usable.
        type(login, R.id.login_password, "ahmed123");
        click(login, R.id.login_button);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // 1001 is the id the local server gives this account, and it must reach both the
        // preference and Navigator.userProfile.
        assertEquals("1001", Navigator.customerPrefs.getString("userId", ""));
        assertEquals("1001", Navigator.userProfile.getUserId());
        assertEquals("Ahmed Khan", Navigator.userProfile.getDetails().getName());
        // The five navigation items are the five profile groups that ApiClientRulesTest checks by
        // title.
        assertEquals(5, Navigator.userProfile.getNavigationItems().size());
        // The login screen finishes after routing, so Back from the main screen does not lead to
        // it.
        assertTrue(login.isFinishing());
    }

    /** Job 4: LinkedIn's code becomes a token and a profile, and the login screen logs that person in. */
    @Test
    public void linkedInSignInLogsThePersonIn() throws Exception {
        LoginActivityMain login = startAtLogin();
        WebView web = openLinkedIn(login);
        // Fetches the authorization URL the WebView loaded; the redirect returned carries the code
        // and state that a real sign-in would hand back.
        String redirect = authorize(shadowOf(web).getLastLoadedUrl());
        // Handing the redirect to the dialog's WebViewClient is what a real navigation to it would
        // trigger.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("sara.ali@example.com", Navigator.linkedInProfile.getEmail());
        assertEquals("1002", Navigator.customerPrefs.getString("userId", ""));
        // The latest dialog is the token exchange's wait dialog, opened after the LinkedIn dialog,
        // and it must be closed once the person is logged in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect); // a spent code gets no token
        // The second attempt must still end with the wait dialog closed, so a rejected code does
        // not leave the screen blocked.
        idleUntil(() -> !Navigator.waitDialog.isShowing());
    }

    /** A redirect with another state is dropped; a LinkedIn person the server doesn't know is registered. */
    @Test
    public void linkedInChecksTheStateAndRegistersAnUnknownPerson() throws Exception {
        // Deleting the server record for 1002 makes this LinkedIn person unknown, which forces the
        // registration path at the end.
        server.deleteUser("1002");
        LoginActivityMain login = startAtLogin();
        WebView web = openLinkedIn(login);
        String redirect = authorize(shadowOf(web).getLastLoadedUrl());
        // Only the state parameter is rewritten, so the code stays valid and any refusal comes
        // from the state check alone.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.replaceAll("state=[^&]*", "state=forged"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkedInDialog); // no token request (its wait dialog) began

        // Cancelling the wait dialog stops the token exchange it stands for: nobody is logged in.
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTask bodies are held in a list instead of being run, so the cancel below happens
        // before any exchange work begins.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        Navigator.waitDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop rereads the size on each pass because a held task may queue further tasks, and
        // those must run too.
        for (int i = 0; i < held.size(); i++) { // what an exchange still running would start, run in turn
            held.get(i).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Restores the default executor so the remaining steps run their tasks normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertNull(started(login));

        // The unchanged redirect now goes through; with no server record, the app registers the
        // person and leaves register pending for the main screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("register", Navigator.pendingAction);
        Navigator.pendingAction = ""; // static: later tests start without the form pending
        assertEquals("sara.ali@example.com", Navigator.userProfile.getDetails().getEmail());
        // The registered account gets a fresh id, not the deleted 1002.
        assertFalse(Navigator.customerPrefs.getString("userId", "").equals("1002"));
    }

    /** Job 5: the register form needs every field; a new account is logged in and the main screen opens the personal
     *  info form, where the mobile is given whole with its code and prefix. */
    @Test
    public void registerLogsTheNewUserInAndOpensThePersonalForm() throws Exception {
        LoginActivityMain login = startAtLogin();
        click(login, R.id.login_register);
        Activity register = launch(nextStarted());
        type(register, R.id.register_firstname, "Omar");
        type(register, R.id.register_lastname, "Farooq");
        type(register, R.id.register_email, "omar.farooq@example.com");
        // With the password empty, the form rejects the submit with the field's label plus the
        // required text, and starts nothing.
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.login_password) + " " + register.getString(R.string.required), toast());
        assertNull(started(register));

        type(register, R.id.register_password, "omar123");
        click(register, R.id.register_button);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String userId = Navigator.customerPrefs.getString("userId", "");
        // A new account must receive an id other than empty and the two existing ones.
        assertFalse(userId.equals("") || userId.equals("1001") || userId.equals("1002"));
        assertEquals("omar.farooq@example.com", Navigator.userProfile.getDetails().getEmail());

        MainActivity main = launch(next);
        // Kept in ProfileJobsTest.request so that its save and returnTo helpers can deliver the
        // form's result to this pending request.
        ProfileJobsTest.request = shadowOf(main).getNextStartedActivityForResult();
        Intent form = ProfileJobsTest.request.intent;
        assertEquals(AddEditProfile.class.getName(), form.getComponent().getClassName());
        assertEquals("edit", form.getStringExtra("type"));
        // Page 0 is the personal info page, the first of the profile groups.
        assertEquals(0, form.getIntExtra("pageNo", -1));
        AddEditProfile edit = launch(form);
        assertTrue(texts(edit.getWindow().getDecorView(), 0).contains("Omar"));
        // The form's fields carry numeric ids; the container with id 9 holds the code spinner at
        // id 1 and the mobile digits field at id 2.
        EditText mobile = (EditText) edit.findViewById(9).findViewById(2);
        assertEquals("", mobile.getText().toString()); // nothing cut to the form's 7 digits

        ((TextView) edit.findViewById(3)).setText("02-03-1995");
        ProfileJobsTest.select((Spinner) edit.findViewById(4), "Male");
        ProfileJobsTest.select((Spinner) edit.findViewById(6), "American");
        ProfileJobsTest.select((Spinner) edit.findViewById(7), "Pakistan");
        ProfileJobsTest.select((Spinner) edit.findViewById(8).findViewById(1), "Karachi");
        ProfileJobsTest.select((Spinner) edit.findViewById(9).findViewById(1), "333");
        mobile.setText("5557788");
        ProfileJobsTest.select((Spinner) edit.findViewById(14), "2");
        ProfileJobsTest.save(edit);
        ProfileJobsTest.returnTo(main, edit);
        // The saved mobile joins the prefix 92, the chosen code 333 and the seven typed digits
        // with dots, giving 92.333.5557788, and the personal page must show that whole string too.
        assertEquals("92.333.5557788", ProfileJobsTest.value(ProfileJobsTest.server(userId).getJSONArray("profile"), "mobile"));
        assertTrue(ProfileJobsTest.texts(ProfileJobsTest.page(main, 0)).contains("92.333.5557788"));
    }

    /** Job 6: an unknown email shows the server's error and stays; a known one shows its message and closes. */
    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        LoginActivityMain login = startAtLogin();
        click(login, R.id.login_forgot);
        Activity forgot = launch(nextStarted());
        type(forgot, R.id.forgot_email, "nobody@example.com");
        click(forgot, R.id.forgot_send);
        // The server's error for an unknown email arrives as a toast, and the screen stays open
        // for another try.
        idleUntil(() -> "No account found for this email".equals(toast()));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.forgot_email, "sara.ali@example.com");
        click(forgot, R.id.forgot_send);
        // A known email finishes the screen after the request completes, and the toast carries the
        // server's message naming that email.
        idleUntil(() -> forgot.isFinishing());
        assertEquals("Password reset instructions have been sent to sara.ali@example.com", toast());
    }

    /** The texts of the TextViews under the view, only those with the id unless it is 0. */
    static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<String>();
        // Id 0 matches every TextView, which also includes Buttons and EditTexts because they
        // extend TextView.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) found.add(((TextView) view).getText().toString());
        // Walks the tree depth first, so texts come back in layout order; for a view that is not a
        // group the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    /** Opens the LinkedIn dialog from the login screen and returns its WebView. */
    static WebView openLinkedIn(LoginActivityMain login) {
        click(login, R.id.login_linkedin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both checks are needed: if the click opened nothing, an older dialog could still be the
        // latest.
        assertTrue(dialog instanceof LinkedInDialog && dialog.isShowing());
        return (WebView) dialog.findViewById(R.id.webkitWebView1);
    }

    /** Asks the sign-in stand-in for the authorization URL, as the WebView would, and returns its redirect. */
    static String authorize(String authUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(authUrl).openConnection();
        // Redirects are not followed, so the 302's Location header, which holds the redirect with
        // code and state, can be read and passed to the WebView by hand.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        return redirect;
    }
}
