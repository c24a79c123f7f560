/*
 * Checks the rules under the job screens. A list fetches its next page when scrolled to its end,
 * and rows mark applied jobs and drop the mark when recycled. Saving toggles the star icon, the
 * server's saved list and the profile's count. The QR scanner handles job codes, URLs, other text,
 * leaving the screen and a busy camera. The static helpers for opening lists and jobs, scanning
 * and querying the server come from JobsJobsTest, while logging in and launching come from
 * AppTestBase. Server state carries from step to step within a test; for example, the saved list
 * is empty after the first tap and holds one job again after the second.
 */
package pk.meltatec.shbcareers;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.meltatec.shbcareers.JobsJobsTest.drawer;
import static pk.meltatec.shbcareers.JobsJobsTest.openJob;
import static pk.meltatec.shbcareers.JobsJobsTest.scan;
import static pk.meltatec.shbcareers.JobsJobsTest.serverJobs;
import static pk.meltatec.shbcareers.JobsJobsTest.showList;
import static pk.meltatec.shbcareers.JobsJobsTest.string;
import static pk.meltatec.shbcareers.JobsJobsTest.text;
import static pk.meltatec.shbcareers.JobsJobsTest.titles;

/** The rules jobs 15-18 rest on: paging, the Applied marker, save/unsave, the QR branches. */
public class JobRulesTest extends AppTestBase {

    @Test
    public void scrollingToTheEndLoadsTheNextPageFromTheListSize() throws Exception {
        // The first page shows 10 rows. After the end-of-list scroll, ids 1 to 15 in order show
        // the next page was appended after the first with no repeats or gaps.
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        ShowJobs all = showList(drawer(main, 2));
        ListView list = (ListView) all.findViewById(R.id.listOfJobs);
        assertEquals(10, list.getCount());
        scrollToEnd(list);
        // The next page arrives asynchronously, so the count is polled until it passes 10.
        idleUntil(() -> list.getAdapter().getCount() > 10);
        List<String> ids = new ArrayList<String>();
        for (JobItem job : all.jobs) {
            ids.add(job.getJobId());
        }
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"), ids);
    }

    @Test
    public void appliedMarkerShowsOnAppliedJobsOnly() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        ShowJobs all = showList(drawer(main, 2));
        ListView list = (ListView) all.findViewById(R.id.listOfJobs);
        List<String> titles = titles(all);
        // The row position comes from the title list. For this user, Accountant is the applied
        // job, and its row shows the marker text after a "| " prefix.
        View applied = list.getAdapter().getView(titles.indexOf("Accountant"), null, list);
        TextView status = (TextView) applied.findViewById(R.id.jobStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("| " + string(R.string.Applied), status.getText().toString());
        // A recycled row of an applied job must lose the marker.
        View other = list.getAdapter().getView(titles.indexOf("Java Developer"), applied, list);
        assertEquals(View.GONE, other.findViewById(R.id.jobStatus).getVisibility());
    }

    @Test
    public void saveAndUnsaveToggleTheStarTheSavedListAndItsCount() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        ShowJobs saved = showList(drawer(main, 3));
        ShowJobDetails details = openJob(saved, "Data Analyst");
        // A job opened from the saved list starts as saved with a filled star, the icon the star
        // helper reads.
        assertTrue(Navigator.jobDetail.isSaved());
        assertEquals(R.drawable.star_filled, star(details));

        // Each tap flips the saved state. The wait covers the server round trip before
        // Navigator.jobDetail changes.
        click(details, R.id.save);
        idleUntil(() -> !Navigator.jobDetail.isSaved());
        // After unsaving, the server's list, the profile's job items and its saved count all drop
        // to zero, and the icon switches to the unfilled star.
        assertEquals(new ArrayList<String>(), serverJobs("saved"));
        assertEquals(0, Navigator.userProfile.getJobItems().size());
        assertEquals(Integer.valueOf(0), Navigator.userProfile.getSavedJobCount());
        assertEquals(R.drawable.start_unfilled, star(details));

        click(details, R.id.save);
        idleUntil(() -> Navigator.jobDetail.isSaved());
        // Saving again puts job 3 back as the only saved id and restores the count to 1.
        assertEquals(Arrays.asList("3"), serverJobs("saved"));
        assertEquals("Data Analyst", Navigator.userProfile.getJobItems().get(0).getTitle());
        assertEquals(Integer.valueOf(1), Navigator.userProfile.getSavedJobCount());
        assertEquals(R.drawable.star_filled, star(details));

        // With the server stopped, the third tap's request fails and a server_unreachable toast is
        // shown.
        server.stop(); // a request that can't reach the server says so
        click(details, R.id.save);
        idleUntil(() -> string(R.string.server_unreachable).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrJobAlreadyAppliedForIsShownWithoutApplyingAgain() throws Exception {
        logIn("ahmed.khan@example.com", "ahmed123");
        QRActivity qr = launch(new Intent(RuntimeEnvironment.getApplication(), QRActivity.class));
        scan(qr, "job_id:4");
        ShowJobDetails details = launch(nextStarted());
        idleUntil(() -> text(details, R.id.jobTitle).equals("Accountant"));
        // The extra idle lets any queued work run. The screen staying open, apply disabled and the
        // applied list still holding only 4 show that no second application was made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(details.isFinishing());
        assertFalse(details.findViewById(R.id.applyTop).isEnabled());
        assertEquals(Arrays.asList("4"), serverJobs("applied"));
        click(details, R.id.save); // saved from here, it is this job that joins the saved list
        idleUntil(() -> Navigator.jobDetail.isSaved());
        // The earlier saved job stays at index 0, so this one is appended at 1. The profile's
        // count then matches the length of the server's list.
        assertEquals("Accountant", Navigator.userProfile.getJobItems().get(1).getTitle());
        assertEquals(serverJobs("saved").size(), Navigator.userProfile.getSavedJobCount().intValue());
    }

    @Test
    public void qrUrlOpensTheBrowserAndOtherTextIsRejected() throws Exception {
        // The URL is built from the same api_base_url resource the app uses.
        String url = string(R.string.api_base_url) + "jobs/view/1/";
        QRActivity qr = launch(new Intent(RuntimeEnvironment.getApplication(), QRActivity.class));
        scan(qr, url);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(qr.isFinishing());

        // "job_id:1:2" has an extra part and "hello world" has no job prefix. Each is refused with
        // a toast, the scanner closes and nothing is started.
        for (String text : new String[] {"job_id:1:2", "hello world"}) {
            // The toast record is cleared on each pass, so a toast from the previous text cannot
            // satisfy this pass.
            ShadowToast.reset();
            qr = launch(new Intent(RuntimeEnvironment.getApplication(), QRActivity.class));
            scan(qr, text);
            // The scanned text is the assert's message, so a failure names the input that broke.
            assertEquals(text, string(R.string.invalid_qr_msg), ShadowToast.getTextOfLatestToast());
            assertTrue(qr.isFinishing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /** Leaving the scanner gives the camera back; on return one preview scans again. */
    @Test
    public void scannerReleasesTheCameraWhileAway() throws Exception {
        // setup runs create, start and resume, which opens the first camera read below.
        ActivityController<QRActivity> scanner = Robolectric.buildActivity(QRActivity.class).setup();
        Camera first = ReflectionHelpers.getField(scanner.get(), "camera");
        // Goes through the full leave-and-return cycle. The camera opened at setup must be
        // released while the scanner is away.
        scanner.pause().stop().restart().start().resume();
        assertTrue(shadowOf(first).isReleased());
        // A single child in the preview container shows that returning adds one preview rather
        // than a second on top of the old one.
        assertEquals(1, ((ViewGroup) scanner.get().findViewById(R.id.cameraPreview)).getChildCount());
        // scan reads the camera field again, so this frame goes to the camera opened on return.
        scan(scanner.get(), "hello world");
        assertEquals(string(R.string.invalid_qr_msg), ShadowToast.getTextOfLatestToast());
    }

    /** A camera another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every open fails as it does when the camera service cannot be reached.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void backClosesTheScannerWhenTheCameraIsBusy() throws Exception {
        // Even with no camera, a back press still finishes the scanner.
        QRActivity qr = launch(new Intent(RuntimeEnvironment.getApplication(), QRActivity.class));
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void emptyListShowsTheNoJobMessage() throws Exception {
        // This user has no saved jobs, so the list is hidden and the no-data panel shows the
        // no_job_found text.
        MainActivity main = logIn("sara.ali@example.com", "sara123");
        ShowJobs saved = showList(drawer(main, 3));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.noDataFound_Parent).getVisibility());
        assertEquals(string(R.string.no_job_found), text(saved, R.id.noDataFound_Text1));
        assertEquals(View.GONE, saved.findViewById(R.id.listOfJobs).getVisibility());
    }

    /** Scrolls the list to its last row and ends the scroll, as a fling does. */
    static void scrollToEnd(ListView list) {
        for (int pass = 0; pass < 2; pass++) { // the first pass lays out rows added since the last layout
            // Each pass selects the last row and then lays out with an exact 480 by 800 size.
            list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        // No real fling happens, so the private mOnScrollListener is read by reflection and told
        // the scroll went idle.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Returns the resource id that the toolbar's first menu icon was created from, for comparison
     * with star_filled or start_unfilled.
     */
    private static int star(ShowJobDetails details) {
        return shadowOf(((android.support.v7.widget.Toolbar) details.findViewById(R.id.anim_toolbar))
                .getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }
}
