/*
 * Checks how the app reads server replies and routes from the splash: heartbeat settings, a stored
 * user's refresh or logout, the lists and profile groups a login fills, and what is shown when a
 * reply is partial or the server is unreachable. Most tests use the shared local careers server
 * from AppTestBase. replyingServer swaps in a one-reply HTTP server by pointing
 * Navigator.apiBaseUrl at it, and each test that uses it stops it in finally. dialogMessage and
 * titles read back the resulting dialogs and profile state.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reply handling of ApiClient and the splash's routing that jobs 1-6 rest on. */
public class ApiClientRulesTest extends AppTestBase {

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert dialog or the latest one is hidden, so waiting on it
        // waits for a dialog actually on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Answers every request with one reply, in place of the careers server. */
    static HttpServer replyingServer(String reply) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // Every path and method gets the same body, sent with its exact length so the client
            // reads a complete response.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        // Sends every later ApiClient call in the test to this server; the field is static, and
        // nothing here restores it.
        Navigator.apiBaseUrl = "http://127.0.0.1:" + fake.getAddress().getPort() + "/api/";
        return fake;
    }

    /** Heartbeat settings replace the stored ones; liSettings are optional; code 12 is parsed but only 11 routes on. */
    @Test
    public void heartbeatStoresSettingsAndOnlyCode11RoutesOn() throws Exception {
        // The heartbeat does not send this key, so its removal below shows that stored settings
        // are replaced rather than merged.
        Navigator.featuresPrefs.edit().putString("dropped", "Y").commit();
        startAtLogin();
        assertNull(Navigator.featuresPrefs.getString("dropped", null));
        assertEquals("Y", Navigator.featuresPrefs.getString("qrScan", ""));
        assertEquals("YOUR_LINKEDIN_CLIENT_ID", Navigator.clientKey);
        assertEquals("YOUR_LINKEDIN_CLIENT_SECRET", Navigator.clientSecret);

        // A code 12 reply carrying only appSettings: its values must still be stored while the
        // splash stays put and shows the retry message.
        HttpServer fake = replyingServer("{\"code\":\"12\",\"apiName\":\"heartbeat\",\"msg\":\"\","
                + "\"data\":{\"appSettings\":{\"latestVersion\":2,\"forceUpdate\":true}}}");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(() -> dialogMessage() != null);
            assertEquals("Could not connect to server, Please retry.", dialogMessage());
            // Values from the reply are stored as strings, so the number 2 becomes "2" and true
            // becomes "true".
            assertEquals("2", Navigator.featuresPrefs.getString("latestVersion", ""));
            assertEquals("true", Navigator.featuresPrefs.getString("forceUpdate", ""));
            // qrScan from the earlier heartbeat is gone because this reply's settings replaced the
            // whole set.
            assertNull(Navigator.featuresPrefs.getString("qrScan", null));
            // The reply carries no liSettings, so the client key from before is kept.
            assertEquals("YOUR_LINKEDIN_CLIENT_ID", Navigator.clientKey);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            fake.stop(0);
        }
    }

    /** A stored user goes to the main screen with the profile refreshed; a user the server no longer knows (51) is logged out. */
    @Test
    public void storedUserRoutesToMainAndCode51LogsOut() throws Exception {
        // A stored userId makes the splash take the stored-user route instead of the login route.
        Navigator.customerPrefs.edit().putString("userId", "1001").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1001", Navigator.userProfile.getUserId());
        assertEquals(5, Navigator.userProfile.getNavigationItems().size());

        // Once the server forgets 1001, the same start gets code 51: the stored id is cleared and
        // the splash starts itself again.
        server.deleteUser("1001");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", Navigator.customerPrefs.getString("userId", ""));
    }

    /** Login fills the job lists, their counts, the applied ids and the five profile groups in their order. */
    @Test
    public void loginFillsListsCountsAndTheFiveGroupsInOrder() throws Exception {
        logIn("ahmed.khan@example.com", "ahmed123");
        UserData user = Navigator.userProfile;
        // The list holds 10 jobs while the count reads 15, so the count comes from the reply and
        // not from the list size.
        assertEquals(10, user.getActiveJobs().size());
        assertEquals(15, (int) user.getActiveJobsCount());
        assertEquals(1, user.getJobItems().size());
        assertEquals("3", user.getJobItems().get(0).getJobId());
        assertEquals(1, (int) user.getSavedJobCount());
        assertTrue(user.getMatchedJobs().size() > 0);
        assertEquals(user.getMatchedJobs().size(), (int) user.getMatchedJobsCount());
        assertEquals(Arrays.asList("4"), user.getAppliedJobIds());
        assertEquals(Arrays.asList(R.string.page_personalinfo, R.string.page_education, R.string.page_experience,
                R.string.page_skills, R.string.language), titles());
        // This user's education group is a filled form, unlike that of the second login below.
        assertFalse(user.getNavigationItems().get(1).blankForm);
        assertTrue(user.getNavigationItems().get(3).sections.get(0).getSkills().size() > 0);
        assertTrue(user.getNavigationItems().get(4).sections.get(0).getLanguages().size() > 0);

        // A user without records gets the blank education and experience forms in their places.
        Navigator.customerPrefs.edit().clear().commit();
        logIn("sara.ali@example.com", "sara123");
        assertEquals(Arrays.asList(R.string.page_personalinfo, R.string.page_education, R.string.page_experience,
                R.string.page_skills, R.string.language), titles());
        assertTrue(Navigator.userProfile.getNavigationItems().get(1).blankForm);
        assertTrue(Navigator.userProfile.getNavigationItems().get(2).blankForm);
    }

    /**
     * Maps each profile group back to the string id whose text equals its title, in group order. A
     * title that matches none is skipped, so a missing or renamed group shortens the list and
     * fails the comparison.
     */
    static List<Integer> titles() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> ids = new ArrayList<Integer>();
        for (Navigator.FormGroup group : Navigator.userProfile.getNavigationItems()) {
            for (int id : new int[] {R.string.page_personalinfo, R.string.page_education, R.string.page_experience,
                    R.string.page_skills, R.string.language}) {
                if (app.getString(id).equals(group.title)) ids.add(id);
            }
        }
        return ids;
    }

    /** A login reply missing part of the profile fails the login instead of opening a half-filled profile. */
    @Test
    public void loginReplyMissingAProfilePartFails() throws Exception {
        LoginActivityMain login = startAtLogin();
        // The reply reports success but carries only user_id and none of the profile parts.
        HttpServer fake = replyingServer("{\"code\":\"11\",\"apiName\":\"login\",\"msg\":\"\",\"data\":{\"user_id\":\"1001\"}}");
        try {
            AccountJobsTest.type(login, R.id.login_email, "ahmed.khan@example.com");
            AccountJobsTest.type(login, R.id.login_password, "ahmed123");
            login.login(null);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // server_unreachable is the message shown for a reply the client cannot fully read.
            assertEquals(login.getString(R.string.server_unreachable), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            fake.stop(0);
        }
    }

    /** A request that can't reach the server says so, not the message an earlier call left. */
    @Test
    public void unreachableServerIsToldNotTheLastMessage() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // With the server stopped after login, the delete fails at the network, and the toast must
        // be server_unreachable rather than any message the login reply left behind.
        server.stop();
        ProfileJobsTest.confirmDelete(main, 3, 0);
        assertEquals(main.getString(R.string.server_unreachable), ShadowToast.getTextOfLatestToast());
    }

    /** Offline the splash only shows the network message; a server that can't be reached gets the retry dialog. */
    @Test
    public void splashShowsOfflineAndRetryDialogs() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored for the second half.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.network_not_available), dialogMessage());
        // The positive button of the offline dialog closes the splash without routing anywhere.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(splash::isFinishing);
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Could not connect to server, Please retry.", dialogMessage());
        // The data manager keeps the server_unreachable text as extraMessage, while the dialog
        // shows its own retry wording.
        assertEquals(splash.getString(R.string.server_unreachable), Navigator.dataManager.extraMessage);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
