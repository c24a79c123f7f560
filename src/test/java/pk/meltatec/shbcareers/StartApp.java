/*
 * Starts the two local HTTP servers on the ports taken from the app's own URL resources, so the
 * app's requests reach them, and then drives SplashActivity and the activity it routes to. Both
 * servers are stopped in a finally block, even when a step fails.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pk.meltatec.finja.R;
import stubs.CareersServer;
import stubs.LinkedInStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the app's host does it: the stand-ins run on this machine, Robolectric creates the
 * Application and launches SplashActivity, the main looper runs until the app has routed on, and each
 * screen shown is saved as a PNG. Run: mvn test -Dtest=StartApp (the plain test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        CareersServer server = new CareersServer();
        server.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        LinkedInStandIn linkedIn = new LinkedInStandIn();
        linkedIn.start(Uri.parse(app.getString(R.string.linkedin_www_host)).getPort());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            File dir = new File("target/screens");
            dir.mkdirs();
            save(splash, new File(dir, "1-splash.png"));
            Intent next = null;
            // The loop polls instead of idling once because the splash may wait on replies from
            // the servers, which answer on their own threads. It gives up after 20 seconds.
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            if (next == null) throw new AssertionError("the splash did not route on");
            // The next screen is built from the class named in the started intent and is given
            // that intent, so its extras reach it.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            save(screen, new File(dir, "2-" + screen.getClass().getSimpleName() + ".png"));
        } finally {
            linkedIn.stop();
            server.stop();
        }
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a root that has not been laid out
        // still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
