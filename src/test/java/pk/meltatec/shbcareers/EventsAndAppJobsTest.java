/*
 * Drives the app's events, log-out, current-city, about-page and exit flows end to end under
 * Robolectric. Each test logs in through the shared base, then acts as a user would: it taps
 * drawer rows, list items and menu options, and checks the intents each step starts and the
 * screens those intents open. Static state on Navigator (events, preferences, session key, menu
 * items) is read to check results and is sometimes written to set up a case. The CityGeocoder
 * shadow and placeDevice share one static answer list, so placeDevice must run before the main
 * screen asks for a city. serverJobs counts the jobs in the careers-data.json resource and
 * compares that count with the left menu's all-jobs count.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-23: events with the left menu, log out, current city, about page, exit. */
public class EventsAndAppJobsTest extends AppTestBase {

    /** Taps the drawer row of the menu item with this id, as the user does. */
    static void clickDrawerRow(MainActivity main, int itemId) {
        // The row is found by its index in Navigator.leftMenuItems, so the drawer adapter's order
        // must match that list. An id missing from the list ends in an AssertionError rather than
        // a null pointer.
        RecyclerView rows = main.findViewById(R.id.drawerList);
        for (int i = 0; i < Navigator.leftMenuItems.size(); i++) {
            if (Navigator.leftMenuItems.get(i).getId() == itemId) {
                // Scrolling followed by a manual measure and a layout at 600 by 4000 makes the
                // RecyclerView bind a view holder at position i. Without a layout pass,
                // findViewHolderForAdapterPosition returns null for a row that has not been laid
                // out.
                rows.scrollToPosition(i);
                rows.measure(0, 0);
                rows.layout(0, 0, 600, 4000);
                // performClick runs the row view's own click listener, as a real tap would.
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + itemId);
    }

    /** The platform geocoder needs Google's service; this answers every lookup with the addresses given. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Empty until placeDevice sets it, so a lookup made before placeDevice finds no address.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /** A last-known GPS fix at these coordinates, which the geocoder names as this city. */
    static void placeDevice(String city, double latitude, double longitude) {
        // The provider is enabled as well as given a last fix. setTime stamps the fix with the
        // current clock instead of Location's default time of zero.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The single address keeps the fix's coordinates and carries the city as its locality. For
        // example, placeDevice("Islamabad", 33.6844, 73.0479) makes every lookup name Islamabad.
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(city);
        CityGeocoder.answer = Collections.singletonList(address);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or is not a TextView fails right
     * here.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row with no convertView instead of reading a child of the list.
     * This lets rows that are not laid out still be read.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole resource as UTF-8 and returns the length of its top-level jobs array.
     * InputStream.readAllBytes needs Java 9 or later.
     */
    private static int serverJobs() throws Exception {
        return new JSONObject(new String(EventsAndAppJobsTest.class.getResourceAsStream(
                "/careers-data.json").readAllBytes(), "UTF-8")).getJSONArray("jobs").length();
    }

    /** Job 19: drawer Events -> the list -> an event's details with its jobs -> a job; the left menu's counts and options. */
    @Test
    public void eventsFromTheDrawerShowDetailsJobsAndLeftMenu() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        clickDrawerRow(main, 10);
        // The events screen is launched from the intent the drawer tap actually started, not built
        // directly, so it gets whatever extras the app put there.
        ShowEvents events = launch(nextStarted());
        final ListView list = events.findViewById(R.id.ListOfPOIs);
        // The rows are read only after this wait, because the adapter is set only once the event
        // data has arrived.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, Navigator.events.size());
        assertEquals("Job Fair", rowText(list, 0, R.id.eventType));
        assertEquals("Karachi Career Fair, Karachi", rowText(list, 0, R.id.eventTitle));
        assertEquals("2030-03-15 10:00:00", rowText(list, 0, R.id.eventDate));
        assertEquals("Walk-in Interviews", rowText(list, 1, R.id.eventType));
        // The left menu shows the logged-in user's counts: all the server's jobs, 1 applied, 1 saved.
        assertEquals("" + serverJobs(), text(events, R.id.allJobsCount));
        assertEquals("1", text(events, R.id.appliedJobsCount));
        assertEquals("1", text(events, R.id.savedJobsCount));

        // Position 1 selects the second event, the walk-in one whose details are checked next.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShowEventDetails details = launch(nextStarted());
        idleUntil(() -> details.findViewById(R.id.eventDetailsParent).isShown());
        assertEquals("Riyadh Banking and Telecom Day", text(details, R.id.eventName));
        assertEquals("2030-04-20 09:00:00", text(details, R.id.eventDate));
        assertEquals("Walk-in interviews for audit and sales roles. Bring your CV.", text(details, R.id.eventDescription));
        ListView jobs = details.findViewById(R.id.ListOfPOIs);
        // The details screen lists the jobs of the chosen event in its own ListView, two here.
        assertEquals(2, jobs.getAdapter().getCount());
        assertEquals("Internal Auditor", rowText(jobs, 0, R.id.jobTitle));
        assertEquals("Sales Executive", rowText(jobs, 1, R.id.jobTitle));

        // Position 1 opens the second job, Sales Executive. Only the position is needed to pick
        // the job.
        jobs.performItemClick(null, 1, 0);
        ShowJobDetails job = launch(nextStarted());
        idleUntil(() -> job.findViewById(R.id.jobDetailsParent).isShown());
        assertEquals("Sales Executive", text(job, R.id.jobTitle));

        // Choosing saved jobs from the details screen's left menu starts ShowJobs with typeOfJobs
        // set to savedJobs, and it also finishes the details screen.
        click(details, R.id.savedJobsMenuOption);
        Intent saved = nextStarted();
        assertEquals(ShowJobs.class.getName(), saved.getComponent().getClassName());
        assertEquals("savedJobs", saved.getStringExtra("typeOfJobs"));
        assertTrue(details.isFinishing());
        // The other options of the events screen's left menu, each where its handler sends it.
        StringBuilder went = new StringBuilder();
        for (int option : new int[] {R.id.QRMenuOption, R.id.allJobsMenuOption, R.id.matchedJobsMenuOption,
                R.id.appliedJobsMenuOption, R.id.eventsMenuOption, R.id.settingsMenuOption, R.id.feedbackMenuOption}) {
            click(events, option);
            Intent next = nextStarted();
            went.append(next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName()
                    + (next.hasExtra("typeOfJobs") ? ":" + next.getStringExtra("typeOfJobs") : "")).append(' ');
        }
        assertEquals("pk.meltatec.shbcareers.QRActivity pk.meltatec.shbcareers.ShowJobs:allJobs pk.meltatec.shbcareers.ShowJobs:matchedJobs "
                + "pk.meltatec.shbcareers.ShowJobs:appliedJobs pk.meltatec.shbcareers.ShowEvents pk.meltatec.shbcareers.LanguageSelectActivity "
                + Intent.ACTION_SENDTO + " ", went.toString());
        // Like the details screen, the events screen finishes itself after it starts the next
        // screen.
        assertTrue(events.isFinishing());
    }

    /** Job 20: the drawer's "Log out" row forgets the user and opens the login screen. */
    @Test
    public void logOutFromTheDrawer() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // The user id read back after login is 1001. Log out clears it, and an empty string is the
        // default read when the key is gone.
        assertEquals("1001", Navigator.customerPrefs.getString("userId", ""));
        clickDrawerRow(main, 7);
        assertEquals(LoginActivityMain.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", Navigator.customerPrefs.getString("userId", ""));
        assertTrue(main.isFinishing());
    }

    /** A main screen brought back without a session (the app's process was restarted) opens the splash and closes. */
    @Test
    public void mainScreenWithoutASessionGoesToTheSplash() throws Exception {
        // The null key is in force only while the activity is created and set up. It is set back
        // to an empty string before the asserts.
        Navigator.sessionKey = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigator.sessionKey = "";
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Log out's other ways: login_logout on the main screen, the left menu, and code 51 for a deleted account. */
    @Test
    public void logOutByButtonLeftMenuAndServerCode51() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // The button handler is called directly with a null view, as no view argument is needed
        // for the check.
        main.login_logout(null);
        assertEquals(LoginActivityMain.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", Navigator.customerPrefs.getString("userId", ""));

        logIn("ahmed.khan@example.com", "ahmed123");
        // Built directly rather than from a drawer intent. The wait for the adapter lets its first
        // load finish before log out is tapped.
        ShowEvents events = Robolectric.buildActivity(ShowEvents.class).setup().get();
        idleUntil(() -> ((ListView) events.findViewById(R.id.ListOfPOIs)).getAdapter() != null);
        click(events, R.id.logOutMenuOption);
        assertEquals(LoginActivityMain.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", Navigator.customerPrefs.getString("userId", ""));
        assertTrue(events.isFinishing());

        main = logIn("ahmed.khan@example.com", "ahmed123");
        // Once the server deletes the user, the events screen's next request is refused. The app
        // then clears the stored user and starts the splash.
        server.deleteUser("1001");
        clickDrawerRow(main, 10);
        ShowEvents refused = launch(nextStarted());
        // Two intents arrive in order: first the events screen from the drawer tap, then the
        // splash the refused screen starts.
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", Navigator.customerPrefs.getString("userId", ""));
        idleUntil(refused::isFinishing);
        // With no stored user, the splash goes on to the login screen.
        launch(restart);
        assertEquals(LoginActivityMain.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Job 21: the main screen binds LocationService; the device's city is stored and message 111 reaches its handler. */
    @Test
    @Config(shadows = CityGeocoder.class)
    public void currentCityFromTheDeviceLocation() throws Exception {
        // Robolectric never destroys an earlier test's main screen, so its static binding state is reset here.
        Field bound = MainActivity.class.getDeclaredField("serviceBound");
        // serviceBound is static, so it is written with a null target.
        bound.setAccessible(true);
        bound.set(null, false);
        // A delay of 1 lets the first bind happen at once instead of after the long wait. The
        // later wait for 60000 shows the message arrived.
        MainActivity.rebindDelay = 1;
        // Clearing the stored location first ensures that any CurrentCity read later came from
        // this run.
        Navigator.locationPrefs.edit().clear().commit();
        placeDevice("Islamabad", 33.6844, 73.0479);
        logIn("ahmed.khan@example.com", "ahmed123");
        // Message 111 makes the main screen unbind and wait a minute before it looks again.
        idleUntil(() -> MainActivity.rebindDelay == 60000);
        assertEquals("Islamabad", Navigator.locationPrefs.getString("CurrentCity", ""));
        // A non-empty list of unbound connections shows the main screen let go of the service
        // after the city arrived.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    /** Job 22: the events screen's menu opens the about / privacy page, which loads the stand-in's page. */
    @Test
    public void aboutPageLoadsInTheWebView() throws Exception {
        logIn("ahmed.khan@example.com", "ahmed123");
        ShowEvents events = Robolectric.buildActivity(ShowEvents.class).setup().get();
        click(events, R.id.aboutMenuOption);
        ShowPrivacyWebviewActivity about = launch(nextStarted());
        String url = shadowOf((WebView) about.findViewById(R.id.fullscreen_content)).getLastLoadedUrl();
        // The page address is Navigator.apiBaseUrl followed by privacy/.
        assertEquals(Navigator.apiBaseUrl + "privacy/", url);
        // The WebView shadow only records the URL, so a direct HTTP request checks that the page
        // really answers with HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    /** Job 23: back on the main screen (after the feeds) asks to exit; "No" stays, "Yes" closes. */
    @Test
    public void backOnTheMainScreenAsksAndExits() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // The first back press does not ask to exit. It returns to the feeds view, as the next
        // assert shows.
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.feedsParent).isShown());
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_message), shadowOf(ask).getMessage().toString());
        // Idling the looper lets the dismissal run before isShowing and isFinishing are read. "No"
        // leaves both false.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing() || main.isFinishing());
        main.onBackPressed();
        // Each back press shows a new dialog, so the latest one is fetched before its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
