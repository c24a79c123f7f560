/*
 * Checks the events listing, an event's details and the location service. Tests log in first, then
 * build ShowEvents or ShowEventDetails directly, with Navigator.selectedRow choosing which event
 * the details screen shows; listOf waits for an adapter, and row renders one row through it. Some
 * tests change the local server's data through reflection or a direct HTTP call, hold AsyncTasks
 * to control paging, or turn off the network. The location test feeds fixes to a shadow
 * LocationManager, with the geocoder shadowed by EventsAndAppJobsTest.CityGeocoder.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules jobs 19 and 21 rest on: the events listing, an event's jobs, the location service's city and message. */
public class EventRulesTest extends AppTestBase {

    private static ListView listOf(android.app.Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.ListOfPOIs);
        // The adapter is set once the data arrives, so waiting for it waits for the load.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, even for positions that are not
        // on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Reopening the list shows each event once; a null type reads "Job Fair"; offline, the screen says so and closes. */
    @Test
    public void eventsListingParseAndOffline() throws Exception {
        logIn("ahmed.khan@example.com", "ahmed123");
        // The first screen loads the events once; the second one, built after it, must not add
        // them again.
        listOf(Robolectric.buildActivity(ShowEvents.class).setup().get());
        ListView list = listOf(Robolectric.buildActivity(ShowEvents.class).setup().get());
        // ListView counts footer views as items, so they are subtracted to get the event rows.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        assertEquals(2, Navigator.dataManager.totalCount.intValue());
        assertEquals("Job Fair", ((TextView) row(list, 0).findViewById(R.id.eventType)).getText().toString());
        assertEquals("Riyadh Banking and Telecom Day, Riyadh",
                ((TextView) row(list, 1).findViewById(R.id.eventTitle)).getText().toString());

        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows the offline toast and finishes instead of
        // making a request.
        shadowOf(net).setActiveNetworkInfo(null);
        ShowEvents offline = Robolectric.buildActivity(ShowEvents.class).setup().get();
        assertEquals(offline.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    /** Scrolling to the end of a long events list loads each next page from its offset, under one footer. */
    @Test
    public void eventsPageOnScrollingToTheEnd() throws Exception {
        // Reads the server's private data by reflection and appends copies of the first event with
        // ids 3 to 25, making 25 events in all.
        JSONArray events = ReflectionHelpers.<JSONObject>getField(server, "data").getJSONArray("events");
        for (int i = 3; i <= 25; i++) events.put(new JSONObject(events.getJSONObject(0).toString()).put("event_id", "" + i));
        logIn("ahmed.khan@example.com", "ahmed123");
        List<Runnable> fetches = new ArrayList<Runnable>(); // each page is fetched between frames, as on a device
        // Held fetches are run one at a time, so each page is requested, run and applied before
        // the next scroll.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ShowEvents screen = Robolectric.buildActivity(ShowEvents.class).setup().get();
        for (int page = 1; page <= 3; page++) {
            if (page > 1) JobRulesTest.scrollToEnd(screen.findViewById(R.id.ListOfPOIs));
            // Waits for exactly one queued fetch; if a scroll queued two, this condition would
            // never hold and the wait would time out.
            idleUntil(() -> fetches.size() == 1);
            fetches.remove(0).run();
            // The wait dialog closing marks the page as applied to the list before the next
            // scroll.
            idleUntil(() -> !Navigator.waitDialog.isShowing());
        }
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        ListView list = screen.findViewById(R.id.ListOfPOIs);
        Set<String> ids = new HashSet<String>();
        for (EventItem event : Navigator.events) ids.add(event.getId());
        // 25 distinct ids show that all three pages arrived from their offsets.
        assertEquals(25, ids.size());
        // One footer after three loads shows that a new page does not add another.
        assertEquals(1, list.getFooterViewsCount());
    }

    /** Each event's details show only its own jobs, and a job the user applied to is marked "Applied". */
    @Test
    public void eventDetailShowsItsOwnJobsWithAppliedMarks() throws Exception {
        // Applies user 1001 to job 1 by posting straight to the server with the user_id header,
        // before login, so the Applied mark comes from the server's state.
        HttpURLConnection apply = (HttpURLConnection) new URL(Navigator.apiBaseUrl + "jobs/apply/").openConnection();
        apply.setRequestMethod("POST");
        apply.setRequestProperty("user_id", "1001");
        apply.setDoOutput(true);
        apply.getOutputStream().write("{\"job_id\":\"1\"}".getBytes("UTF-8"));
        assertEquals(200, apply.getResponseCode());
        logIn("ahmed.khan@example.com", "ahmed123");
        listOf(Robolectric.buildActivity(ShowEvents.class).setup().get());

        List<String> shown = new ArrayList<String>();
        // Counts down so that the second event's jobs come first in the expected string.
        for (int event = 1; event >= 0; event--) {
            // ShowEventDetails reads this static index to pick which loaded event to show.
            Navigator.selectedRow = event;
            ShowEventDetails details = Robolectric.buildActivity(ShowEventDetails.class).setup().get();
            ListView jobs = listOf(details);
            for (int i = 0; i < jobs.getAdapter().getCount(); i++) {
                View job = row(jobs, i);
                TextView status = job.findViewById(R.id.jobStatus);
                // The status is appended only when it is visible, so jobs without an application
                // show no mark.
                shown.add(((TextView) job.findViewById(R.id.jobTitle)).getText() + " " + ((TextView) job.findViewById(R.id.jobCity)).getText()
                        + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
            }
        }
        assertEquals("[Internal Auditor Riyadh, Sales Executive Jeddah, Java Developer Karachi | Applied, Frontend Developer Lahore]",
                shown.toString());

        server.stop(); // details that can't be fetched say so as the screen closes
        // selectedRow still holds 0 from the loop, so this requests the first event's details,
        // which now fail.
        ShowEventDetails failed = Robolectric.buildActivity(ShowEventDetails.class).setup().get();
        idleUntil(failed::isFinishing);
        assertEquals(failed.getString(R.string.server_unreachable), ShadowToast.getTextOfLatestToast());
    }

    /** A person with no applications counts none; a job of an event saved and applied for shows in the saved
     *  list and the counts; Profile in the event's details closes the events list too, back to the main screen. */
    @Test
    public void eventJobSavedAndAppliedCountsAndProfileReturns() throws Exception {
        MainActivity main = logIn("sara.ali@example.com", "sara123");
        EventsAndAppJobsTest.clickDrawerRow(main, 10);
        ShowEvents events = launch(nextStarted());
        ListView list = listOf(events);
        assertEquals("0", JobsJobsTest.text(events, R.id.appliedJobsCount));
        assertTrue(Navigator.userProfile.getAppliedJobIds().isEmpty());
        // Clicks the second event; its details are started for a result, so the events screen can
        // react when they finish.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowActivity.IntentForResult opened = shadowOf(events).getNextStartedActivityForResult();
        ShowEventDetails details = launch(opened.intent);
        // Opens the second job in that event's list, which is checked by title below.
        listOf(details).performItemClick(null, 1, 0);
        ShowJobDetails job = launch(nextStarted());
        idleUntil(() -> JobsJobsTest.text(job, R.id.jobTitle).equals("Sales Executive"));
        click(job, R.id.save);
        // Saving completes in the background, so the test waits for jobDetail's saved flag.
        idleUntil(() -> Navigator.jobDetail.isSaved());
        assertEquals("Sales Executive", Navigator.userProfile.getJobItems().get(0).getTitle());
        // The saved count must equal the number of saved jobs the server holds for this user.
        assertEquals(JobsJobsTest.serverJobs("saved").size(), Navigator.userProfile.getSavedJobCount().intValue());
        click(job, R.id.applyTop);
        // Applying finishes the job screen, and the events screen's applied count moves from 0 to
        // 1.
        idleUntil(job::isFinishing);
        assertEquals("1", JobsJobsTest.text(events, R.id.appliedJobsCount));

        click(details, R.id.profileMenuOption);
        // Robolectric does not deliver the result on its own, so the details' result code is
        // passed to the events screen by hand, which then finishes as well.
        shadowOf(events).receiveResult(opened.intent, shadowOf(details).getResultCode(), null);
        assertTrue(details.isFinishing() && events.isFinishing());
    }

    /** Without a fix the service waits for an update, then stores its city and sends the registered message;
     *  a place the geocoder cannot name stores nothing and sends nothing. */
    @Test
    @Config(shadows = EventsAndAppJobsTest.CityGeocoder.class)
    public void locationServiceStoresTheCityAndSendsItsMessage() throws Exception {
        // Cleared so that the city read below can come only from this fix.
        Navigator.locationPrefs.edit().clear().commit();
        final List<Integer> received = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService.LocationBinder binder = (LocationService.LocationBinder) Robolectric.setupService(LocationService.class).onBind(null);
        // The service must send messages with what equal to 111; any other value fails the check
        // below.
        binder.registerHandler(handler, 111);

        // Makes the shadowed geocoder name these coordinates as the city.
        EventsAndAppJobsTest.placeDevice("Karachi", 24.8607, 67.0011);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.8607);
        fix.setLongitude(67.0011);
        shadowOf(manager).simulateLocation(fix);
        idleUntil(() -> !received.isEmpty());
        assertEquals("Karachi", Navigator.locationPrefs.getString("CurrentCity", ""));
        Thread.sleep(300); // the passive provider hands on the same fix, so a second 111 may follow
        shadowOf(Looper.getMainLooper()).idle();
        // sent records how many messages arrived, so the second half can show that none were
        // added.
        int sent = received.size();
        assertTrue(received.toString(), received.stream().allMatch(what -> what == 111));

        // With no place set, the geocoder names no city; re-registering and then waiting half a
        // second must add no message and store no city.
        EventsAndAppJobsTest.placeDevice(null, 0, 0);
        Navigator.locationPrefs.edit().clear().commit();
        binder.registerHandler(handler, 111);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, received.size());
        assertEquals("", Navigator.locationPrefs.getString("CurrentCity", ""));
    }
}
