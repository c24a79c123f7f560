/*
 * Tests the job screens from the user's side: search by keyword, city and years, the drawer's job
 * lists, job details with save, share and apply, and QR scanning. It also holds the static helpers
 * that JobRulesTest reuses. The helpers chain together: drawer or menu taps a control and returns
 * the intent it started, showList opens that list and waits for data, titles reads the rows back,
 * and openJob taps a row and waits for its details. scan feeds the scanner a generated frame, and
 * serverJobs queries the server directly, so tests check what the app changed there and not only
 * what the screens show.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-18: search, the drawer's job lists, job details (apply, save/unsave, share), QR scan. */
public class JobsJobsTest extends AppTestBase {

    @Test
    public void searchShowsJobsOfKeywordCityAndYears() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        SearchActivity search = launch(menu(main, "Search"));
        // Searching with no keyword shows the keyword_require toast and starts nothing.
        search.searchJob(null);
        assertEquals(string(R.string.keyword_require), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.keyword)).setText("accountant");
        Spinner city = (Spinner) search.findViewById(R.id.city);
        // The spinner position comes from Navigator.cityLabels, so that list must be in the
        // spinner's order. Idling lets the selection be handled before the search.
        city.setSelection(Navigator.cityLabels.indexOf("Karachi"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((SeekBar) search.findViewById(R.id.seekBar1)).setProgress(2);
        search.searchJob(null);
        ShowJobs results = showList(nextStarted());
        // Karachi, at most 2 years: not Senior Accountant (5 years, Karachi), not Accountant in Lahore.
        assertEquals(Arrays.asList("Accountant", "Cost Accountant"), titles(results));
        assertEquals(string(R.string.seacrh_results), ((TextView) results.findViewById(R.id.listHeading)).getText().toString());
    }

    @Test
    public void drawerListsShowEachKindOfJobs() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        ShowJobs all = showList(drawer(main, 2));
        // The all-jobs list shows a first page of 10, while totalJobs holds all 15.
        assertEquals(10, titles(all).size());
        assertEquals(Integer.valueOf(15), all.totalJobs);
        assertEquals(Arrays.asList("Java Developer", "Frontend Developer", "Data Analyst", "Python Engineer"),
                titles(showList(drawer(main, 8))));
        assertEquals(Arrays.asList("Data Analyst"), titles(showList(drawer(main, 3))));
        ShowJobs applied = showList(drawer(main, 9));
        assertEquals(Arrays.asList("Accountant"), titles(applied));
        assertEquals(string(R.string.applied_jobs), ((TextView) applied.findViewById(R.id.listHeading)).getText().toString());
    }

    @Test
    public void jobDetailsApplySaveAndShare() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        ShowJobs all = showList(drawer(main, 2));
        ShowJobDetails details = openJob(all, "Java Developer");
        assertEquals("Karachi", text(details, R.id.jobLocation));
        assertEquals("2 Years", text(details, R.id.minExperience));
        assertEquals("Engineering", text(details, R.id.industry));

        click(details, R.id.save);
        idleUntil(() -> Navigator.jobDetail.isSaved());
        // The new id 1 follows the job 3 that was already saved, and the profile's saved count
        // rises to 2.
        assertEquals(Arrays.asList("3", "1"), serverJobs("saved"));
        assertEquals(Integer.valueOf(2), Navigator.userProfile.getSavedJobCount());

        // Called directly with a null view. The started intent is a text share whose body begins
        // with the title, company and city, then a newline.
        details.shareJob(null);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Java Developer at Indus Soft, Karachi\n"));

        // Applying finishes the details screen. Reopening the same job shows both apply buttons
        // disabled and labelled Applied.
        click(details, R.id.applyTop);
        idleUntil(details::isFinishing);
        assertEquals(Arrays.asList("4", "1"), serverJobs("applied"));
        details = openJob(all, "Java Developer");
        assertFalse(details.findViewById(R.id.applyTop).isEnabled());
        assertFalse(details.findViewById(R.id.applyBottom).isEnabled());
        assertEquals(string(R.string.Applied), text(details, R.id.applyBottom));
    }

    @Test
    public void scannedJobQrOpensTheJobAndApplies() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        QRActivity qr = launch(drawer(main, 4));
        scan(qr, "job_id:8");
        assertTrue(qr.isFinishing());
        Intent next = nextStarted();
        // The QR extra marks this details screen as opened from a scan.
        assertEquals("QR", next.getStringExtra("typeOfJobs"));
        ShowJobDetails details = launch(next);
        // Opened from a scan, the details screen applies by itself and finishes. The server's
        // applied list gains 8 after 4, and the profile records it too.
        idleUntil(details::isFinishing);
        assertEquals("Python Engineer", text(details, R.id.jobTitle));
        assertEquals(Arrays.asList("4", "8"), serverJobs("applied"));
        assertTrue(Navigator.userProfile.getAppliedJobIds().contains("8"));
    }

    // ---- helpers ----

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the toolbar menu entry with this title, as a tap on it does. */
    static Intent menu(Activity activity, String title) throws Exception {
        // contentEquals compares the CharSequence title without a toString. Selection calls
        // onOptionsItemSelected directly and returns the intent it started; a missing title throws
        // an AssertionError.
        Menu menu = ((Toolbar) activity.findViewById(R.id.anim_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                return nextStarted();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Taps the drawer row of the menu entry with this id. */
    static Intent drawer(MainActivity main, int id) throws Exception {
        // Unlike clickDrawerRow, this relies on idling the main looper after scrolling so that the
        // row is laid out and bound before it is clicked.
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.drawerList);
        for (int i = 0; i < Navigator.leftMenuItems.size(); i++) {
            if (Navigator.leftMenuItems.get(i).getId() == id) {
                rows.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                return nextStarted();
            }
        }
        throw new AssertionError("no drawer entry " + id);
    }

    /** Opens the list screen and waits until its jobs, or its no-job message, are shown. */
    static ShowJobs showList(Intent intent) throws Exception {
        ShowJobs screen = launch(intent);
        ListView list = (ListView) screen.findViewById(R.id.listOfJobs);
        // Either an adapter or a visible no-data panel ends the wait, so an empty list does not
        // keep it waiting.
        idleUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.noDataFound_Parent).getVisibility() == View.VISIBLE);
        return screen;
    }

    static List<String> titles(ShowJobs screen) {
        List<String> titles = new ArrayList<String>();
        ListView list = (ListView) screen.findViewById(R.id.listOfJobs);
        // The adapter is checked in the loop condition, so a screen with no adapter yields an
        // empty list. Each row is built fresh with no convertView.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.jobTitle)).getText().toString());
        }
        return titles;
    }

    /** Taps the list row with this title and waits for the details it opens. */
    static ShowJobDetails openJob(ShowJobs screen, String title) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listOfJobs);
        // A title not in the list gives -1, and the getView call then throws.
        int position = titles(screen).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShowJobDetails details = launch(nextStarted());
        idleUntil(() -> text(details, R.id.jobTitle).equals(title));
        return details;
    }

    /** Hands the scanner's camera one preview frame showing a QR code of this text. */
    static void scan(QRActivity qr, String text) throws Exception {
        // Builds a 320 by 240 preview frame and sets the camera's preview size to match the buffer
        // built below.
        int width = 320, height = 240;
        Camera camera = ReflectionHelpers.getField(qr, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        // The preview's surfaceChanged gives the camera this callback once a Surface exists; the
        // shadow's holder has none, so it is handed over as surfaceChanged does.
        camera.setPreviewCallback(qr.previewCallback);
        // The QR code is rendered as a 200 by 200 matrix of dark and light modules.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds a full luma plane followed by a half-size chroma plane: 320*240 + 320*240/2 =
        // 115200 bytes. Filling with 128 leaves the chroma neutral, and the loop writes only luma.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The code is centred with offsets (320-200)/2 = 60 and (240-200)/2 = 20, so frame
                // pixel (60,20) reads matrix cell (0,0). Pixels outside the matrix stay light.
                int cx = x - (width - 200) / 2, cy = y - (height - 200) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 200 && cy < 200 && code.get(cx, cy);
                // Dark modules become luma 0 and everything else becomes 255, for the strongest
                // contrast.
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The job ids of Ahmed's saved or applied list, as the server holds them. */
    static List<String> serverJobs(String kind) throws Exception {
        // Asks for 50 rows in one request, more than these lists hold in the tests shown.
        URL url = new URL(string(R.string.api_base_url) + "jobs/" + kind + "/?rows=50");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The user_id header carries 1001, the id the tests' usual login stores.
        connection.setRequestProperty("user_id", "1001");
        List<String> ids = new ArrayList<String>();
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner read the whole stream as one token. Ids are taken
            // from data.jobs[].jid in the server's order, and try-with-resources closes the
            // stream.
            JSONArray jobs = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray("jobs");
            for (int i = 0; i < jobs.length(); i++) {
                ids.add(jobs.getJSONObject(i).getString("jid"));
            }
        }
        return ids;
    }
}
