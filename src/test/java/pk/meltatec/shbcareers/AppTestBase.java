/*
 * Base for the app's Robolectric tests. Before each test it starts the local careers and LinkedIn
 * sign-in servers on the ports read from the app's own api_base_url and linkedin_www_host strings,
 * and registers the location service's binder; after each test it stops both servers. The static
 * helpers run the main looper, wait for and launch started activities, and chain the splash, login
 * and main screens, so subclasses can write each test as a user's steps.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import pk.meltatec.finja.R;
import stubs.CareersServer;
import stubs.LinkedInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-ins on the addresses the app's settings name, and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CareersServer server;
    protected LinkedInStandIn linkedIn;

    @Before
    public void startStandIns() throws Exception {
        server = new CareersServer();
        // The port comes from the configured URL, so the app reaches this server with no setting
        // changed.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
        linkedIn = new LinkedInStandIn();
        linkedIn.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.linkedin_www_host)).getPort());
        // The system hands MainActivity the location service's binder when it binds it.
        Application app = RuntimeEnvironment.getApplication();
        // Without this registration, MainActivity's bindService would receive no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                Robolectric.setupService(LocationService.class).onBind(new Intent()));
    }

    @After
    public void stopStandIns() {
        linkedIn.stop();
        server.stop();
    }

    /** Runs the main looper (and so the AsyncTasks' results) until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds; HTTP work runs on background threads, so idling
        // alone is not enough and the sleep gives those threads time.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        // A condition still false after 15 seconds fails the test here instead of hanging it.
        throw new AssertionError("timed out");
    }

    /** The next activity the app starts, waited for. */
    protected static Intent nextStarted() throws Exception {
        // The one-slot array lets the lambda keep the intent it found, since captured locals must
        // be effectively final.
        final Intent[] next = new Intent[1];
        // Reads the application's queue, so intents started by any activity are seen, and each
        // call consumes one.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and shows the activity the intent names, as the system would. */
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app at the splash, which routes to the login screen after the heartbeat. */
    protected static LoginActivityMain startAtLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(LoginActivityMain.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected static MainActivity logIn(String email, String password) throws Exception {
        LoginActivityMain login = startAtLogin();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.login(null);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(next);
        assertNotNull(main);
        return main;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear assertion when the id is absent from the current layout, rather than
        // with a NullPointerException.
        assertNotNull(view);
        view.performClick();
    }
}
