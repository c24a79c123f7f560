/*
 * Drives the signed-in profile screens end to end under Robolectric. Each test logs in, opens a
 * tab's add or edit screen through the main screen, fills views by numeric id, saves, and then
 * checks both the rebuilt profile pages and the profile the server returns for user 1001. The
 * helpers must run in order: open records the started-for-result request in the static field
 * request, save triggers the toolbar action and waits out the wait dialog, and returnTo feeds the
 * finished screen's result back using that same request. The photo tests register a media content
 * provider and package-manager entries so pick and capture intents resolve, and the CV tests watch
 * the shadow DownloadManager.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-14: the profile screen, its five groups, the photo and the CV, from the main screen. */
public class ProfileJobsTest extends AppTestBase {
    /**
     * Passed as iconId to open to mean the tab's add button instead of a view found by id; it
     * differs from every icon id the tests pass (0, 1, 500, 501, 1000).
     */
    static final int ADD = -1;
    /**
     * The last for-result request the main screen started, shared by open, confirmDelete and
     * returnTo; returnTo answers whatever request is stored here, so a screen must be reached
     * through open, or the request read again, before it is returned.
     */
    static ShadowActivity.IntentForResult request;

    @Test
    public void profileScreen() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        View header = page(main, 2);
        assertEquals("Ahmed Khan", text(header, R.id.nameTV));
        assertEquals("Software Engineer at Indus Soft", text(header, R.id.headlineTV));
        assertEquals("Pakistan, Karachi", text(header, R.id.locationTV));
        // Five of six profile parts are filled, and 5 / 6 = 0.833 shows as 83; profilePhoto later
        // expects 100 once a photo exists.
        assertEquals("83", text(header, R.id.progressPercent)); // five of six parts; no photo
        // The drawer header repeats name and headline and is reached through the drawer fragment's
        // root view, not through a pager page.
        assertEquals("Ahmed Khan", text(main.findViewById(R.id.fragment_drawer).getRootView(), R.id.txtUsername));
        assertEquals("Software Engineer at Indus Soft", text(main.findViewById(R.id.fragment_drawer).getRootView(), R.id.txtUserHeadline));
        assertTrue(texts(page(main, 0)).containsAll(List.of("Date of Birth", "14-05-1990", "Mobile", "92.300.1234567", "Pakistani")));
        assertTrue(texts(page(main, 1)).containsAll(List.of("BS Computer Science", "NED University of Engineering and Technology")));
        assertTrue(texts(page(main, 2)).containsAll(List.of("Software Engineer", "Indus Soft", "Karachi, (Jan 2013-present)")));
        assertTrue(texts(page(main, 3)).containsAll(List.of("Java", "SQL")));
        assertTrue(texts(page(main, 4)).containsAll(List.of("English", "Fluent", "Urdu", "Native")));
        // Every group already holds data for this user, so all five status markers show the done
        // image.
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.unselected_done, marker(main, i));
        }
        // Clicking tab 3 must both move the shared Navigator.viewPager and swap that tab's icon to
        // its selected image.
        main.tabClick(tab(main, 3));
        assertEquals(3, Navigator.viewPager.getCurrentItem());
        assertEquals(R.drawable.skills_2, shadowOf(((ImageView) main.findViewById(R.id.tab3_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editPersonalInfo() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        AddEditProfile form = open(main, 0, 0);
        // The NIC field's input type follows nationality; for a Pakistani the plain text type is
        // expected.
        assertEquals(Navigator.getInputType("text"), ((EditText) form.findViewById(11)).getInputType()); // NIC of a Pakistani
        ((EditText) form.findViewById(1)).setText("");
        // An empty first name is refused with only a toast and the form stays open, so returnTo is
        // not called here.
        save(form);
        assertEquals("First Name required", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(1)).setText("Ahmad");
        ((TextView) form.findViewById(3)).setText(String.format("01-01-%d", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12));
        // A birth date on 1 January twelve years before the current year is refused as too recent.
        save(form);
        assertEquals(form.getString(R.string.valid_date_of_birth_required), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(3)).setText("14-05-1991");
        select((Spinner) form.findViewById(12), "Banking");
        save(form);
        // A successful save finishes the form, and its result must reach the main screen before
        // the pages refresh.
        returnTo(main, form);
        assertEquals("Personal information saved", ShadowToast.getTextOfLatestToast());
        JSONArray fields = server("1001").getJSONArray("profile");
        assertEquals("Ahmad", value(fields, "firstname"));
        // The form shows dd-MM-yyyy but the server stores year first, so 14-05-1991 arrives as
        // 1991-05-14.
        assertEquals("1991-05-14", value(fields, "dob"));
        assertEquals("Banking", value(fields, "industry"));
        assertTrue(texts(page(main, 0)).containsAll(List.of("Ahmad", "14-05-1991", "Banking")));
        assertEquals("Ahmad Khan", text(page(main, 0), R.id.nameTV));
    }

    @Test
    public void education() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // The first record's JSON is kept as a string so later steps can prove that adding and
        // editing another record leave it unchanged character for character.
        String first = server("1001").getJSONArray("education").getJSONObject(0).toString();
        List<String> firstCard = texts(page(main, 1));
        AddEditProfile form = open(main, 1, ADD);
        ((EditText) form.findViewById(101)).setText("BSc Physics");
        select((Spinner) form.findViewById(102), "Saudi Arabia");
        // Choosing a country reloads Navigator.instituteNames asynchronously; selecting a
        // university before the new list arrives would choose from the old country's list.
        idleUntil(() -> Navigator.instituteNames.contains("King Saud University")); // institutes of the new country
        Spinner university = (Spinner) form.findViewById(104).findViewById(3);
        // Other reveals a free-text field, child id 4 of the same container, whose typed name is
        // stored as eduUniversity.
        select(university, "Other");
        assertEquals(View.VISIBLE, form.findViewById(104).findViewById(4).getVisibility());
        ((EditText) form.findViewById(104).findViewById(4)).setText("Riyadh Science College");
        String thisYear = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        // select matches by label, so the current year must appear in the year spinner.
        select((Spinner) form.findViewById(105), thisYear); // the newest year, first in its list
        select((Spinner) form.findViewById(106), "GPA");
        select((Spinner) form.findViewById(107), "5");
        select((Spinner) form.findViewById(108), "4.5");
        save(form);
        returnTo(main, form);
        assertEquals("Education added", ShadowToast.getTextOfLatestToast());
        JSONArray records = server("1001").getJSONArray("education");
        assertEquals(2, records.length());
        assertEquals(first, records.getJSONObject(0).toString());
        JSONArray added = records.getJSONObject(1).getJSONArray("fields");
        // All six saved fields are joined with bars so one assertion shows every mismatch at once.
        assertEquals("Riyadh Science College|Saudi Arabia|" + thisYear + "|GPA|5|4.5", value(added, "eduUniversity") + "|" + value(added, "country")
                + "|" + value(added, "eduYear") + "|" + value(added, "eduGradeType") + "|" + value(added, "eduGradeOutOf") + "|" + value(added, "eduGradeVal"));
        List<String> cards = texts(page(main, 1));
        // The new card is appended after the existing one, so the first card's texts must form an
        // unchanged prefix of the page's texts.
        assertEquals(firstCard, cards.subList(0, firstCard.size())); // the first record's card as it was
        assertTrue(cards.containsAll(List.of("BSc Physics", "Riyadh Science College")));

        // Icon ids 500 and 501 edit the first and second record; the edit must not pick up values
        // from the record added just before.
        form = open(main, 1, 500); // the first record, edited after that add, keeps its own values
        ((EditText) form.findViewById(101)).setText("MS Computer Science");
        save(form);
        returnTo(main, form);
        assertEquals("Education updated", ShadowToast.getTextOfLatestToast());
        // Only the title changed, so swapping it in the captured JSON must reproduce the server's
        // first record exactly.
        assertEquals(first.replace("BS Computer Science", "MS Computer Science"), server("1001").getJSONArray("education").getJSONObject(0).toString());

        form = open(main, 1, 501); // the typed institution comes back in its field, and is kept
        assertEquals("Riyadh Science College", ((EditText) form.findViewById(104).findViewById(4)).getText().toString());
        ((EditText) form.findViewById(101)).setText("BSc Applied Physics");
        save(form);
        returnTo(main, form);
        assertEquals("Education updated", ShadowToast.getTextOfLatestToast());
        added = server("1001").getJSONArray("education").getJSONObject(1).getJSONArray("fields");
        assertEquals("BSc Applied Physics|Riyadh Science College", value(added, "eduTitle") + "|" + value(added, "eduUniversity"));

        // Icon 1000 deletes the first record, leaving only the edited second one.
        confirmDelete(main, 1, 1000);
        assertEquals(1, server("1001").getJSONArray("education").length());
        assertFalse(texts(page(main, 1)).contains("MS Computer Science"));
        assertTrue(texts(page(main, 1)).contains("BSc Applied Physics"));
    }

    @Test
    public void experience() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        AddEditProfile form = open(main, 2, ADD);
        ((EditText) form.findViewById(202)).setText("Intern");
        ((EditText) form.findViewById(203)).setText("Pixel Works");
        select((Spinner) form.findViewById(205), "Pakistan");
        select((Spinner) form.findViewById(206).findViewById(1), "Lahore");
        // Months are zero-based as in java.util.Calendar, so 0 and 11 give January and December,
        // shown as Jan 2011-Dec 2012.
        pickDate(form, 207, 2011, 0, false);
        pickDate(form, 208, 2012, 11, false);
        save(form);
        returnTo(main, form);
        assertEquals("Experience added", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page(main, 2)).contains("Lahore, (Jan 2011-Dec 2012)"));

        form = open(main, 2, 501);
        ((EditText) form.findViewById(202)).setText("Junior Developer");
        // openedMonth leaves its dialog open; the next pickDate opens a newer dialog, which
        // pickDate and shownMonth then use.
        assertEquals(0, openedMonth(form, 207)); // the stored January
        pickDate(form, 208, 2013, 0, true);
        // With Present checked the picker is expected to show the current month instead of the
        // picked January, and the end is saved as present.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH), shownMonth()); // Present shows this month
        save(form);
        returnTo(main, form);
        JSONArray records = server("1001").getJSONArray("experience");
        JSONArray edited = records.getJSONObject(1).getJSONArray("fields");
        assertEquals("Junior Developer|2011-01|present", value(edited, "jobTitle") + "|" + value(edited, "jobStart") + "|" + value(edited, "jobEnd"));
        assertTrue(texts(page(main, 2)).contains("Junior Developer"));

        confirmDelete(main, 2, 1000);
        assertEquals(1, server("1001").getJSONArray("experience").length());
        assertFalse(texts(page(main, 2)).contains("Software Engineer"));
    }

    @Test
    public void skills() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        AddEditProfile form = open(main, 3, ADD);
        AutoCompleteTextView skill = (AutoCompleteTextView) form.findViewById(303);
        // Typing a prefix before the full word feeds the auto-complete; Kotlin is still refused
        // with the correct_skill_msg toast.
        skill.setText("Ko");
        skill.setText("Kotlin");
        save(form);
        assertEquals(form.getString(R.string.correct_skill_msg), ShadowToast.getTextOfLatestToast());
        skill.setText("Py");
        skill.setText("Python");
        ((SeekBar) form.findViewById(R.id.seekBar1)).setProgress(3);
        ArrayList<View> found = new ArrayList<View>();
        // The level label has no id the test uses, so it is found by its text anywhere in the
        // form's window.
        form.getWindow().getDecorView().findViewsWithText(found, "3 Years", View.FIND_VIEWS_WITH_TEXT);
        CharSequence level = ((TextView) found.get(0)).getText(); // the level keeps its colour
        // Exactly one ForegroundColorSpan must remain on the label after the bar moves.
        assertEquals(1, ((android.text.Spanned) level).getSpans(0, level.length(), android.text.style.ForegroundColorSpan.class).length);
        save(form);
        returnTo(main, form);
        assertEquals("Skill added", ShadowToast.getTextOfLatestToast());
        JSONArray skills = server("1001").getJSONArray("skills");
        // Index 2 is the new skill, after the two the user already had.
        assertEquals("Python|4", skills.getJSONObject(2).getString("skill_name") + "|" + skills.getJSONObject(2).getString("rate"));
        assertTrue(texts(page(main, 3)).containsAll(List.of("Python", Navigator.getExperienceLabel(4))));

        // Icon id 0 deletes the first skill, Java, leaving two.
        confirmDelete(main, 3, 0);
        assertEquals(2, server("1001").getJSONArray("skills").length());
        assertFalse(texts(page(main, 3)).contains("Java"));
    }

    @Test
    public void languages() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        AddEditProfile form = open(main, 4, ADD);
        select((Spinner) form.findViewById(404), "French");
        save(form);
        // A language without a level is refused with a toast and the form stays open.
        assertEquals("Level required", ShadowToast.getTextOfLatestToast());
        select((Spinner) form.findViewById(405), "Basic");
        save(form);
        returnTo(main, form);
        assertEquals("Language added", ShadowToast.getTextOfLatestToast());
        // The Basic level is stored as the code 1.
        assertEquals("1", server("1001").getJSONArray("languages").getJSONObject(2).getString("lang_level"));
        assertTrue(texts(page(main, 4)).containsAll(List.of("French", "Basic")));

        // Icon id 1 deletes the second language, Urdu.
        confirmDelete(main, 4, 1);
        assertEquals(2, server("1001").getJSONArray("languages").length());
        assertFalse(texts(page(main, 4)).contains("Urdu"));
    }

    @Test
    public void profilePhoto() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        // The 1600x1200 source is expected back as 640x480, both sides scaled by 0.4.
        writeJpeg(picture, 1600, 1200);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = picture.getAbsolutePath();
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // Registers an app for the pick intent so the package manager finds a handler for it.
        handledBy(new Intent(Intent.ACTION_PICK).setType("image/*"));
        // BUTTON_POSITIVE takes the gallery path; the answer is a media URI whose query Gallery
        // resolves to the file written above.
        String url = upload(main, AlertDialog.BUTTON_POSITIVE, pick -> {
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            return new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        });
        assertEquals("640x480", storedSize(url));
        // The newest broadcast must carry the new URL as photoUrl.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(url, broadcasts.get(broadcasts.size() - 1).getStringExtra("photoUrl"));
        // With a photo the sixth profile part is filled, so progress rises from 83 to 100.
        idleUntil(() -> "100".equals(text(page(main, 0), R.id.progressPercent)));

        // The camera writes its picture where the app asked; that one is scaled and uploaded too.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
                android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // The capture intent also needs a handler; the camera feature was switched on just above.
        handledBy(new Intent("android.media.action.IMAGE_CAPTURE"));
        url = upload(main, AlertDialog.BUTTON_NEGATIVE, capture -> {
            // The file is written inside the answer, after the app started the capture, so
            // MainActivity.photoPath already names it; 900x1200 is expected back as 360x480, again
            // a factor of 0.4.
            writeJpeg(new File(MainActivity.photoPath), 900, 1200);
            // A capture delivers no data intent, so the app must read the file it named.
            return null;
        });
        assertEquals("360x480", storedSize(url));
    }

    /**
     * Writes a single-colour JPEG at quality 90, which decodes to exactly width by height pixels.
     */
    static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap big = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        big.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            big.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** An app on the device that handles this intent. */
    static void handledBy(Intent intent) {
        // The entry names package and activity picker with its ApplicationInfo; the shadow package
        // manager returns it for queries matching this intent.
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "picker";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * Supplies the data intent delivered with RESULT_OK for the request upload reads; the camera
     * answer writes a file and returns null.
     */
    interface Picker {
        Intent answer(Intent request) throws Exception;
    }

    /** Taps the photo, chooses the dialog's button, lets the picker answer, confirms, and returns the new photo URL. */
    static String upload(MainActivity main, int button, Picker picker) throws Exception {
        // Read first because the wait below ends only when the profile's picture URL differs from
        // this one.
        String before = Navigator.userProfile.getDetails().getPictureUrl();
        page(main, 0).findViewById(R.id.profile_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's handler start the pick or capture activity before it is read.
        idleUntil(() -> true);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The answer is computed only now, after the request was started, which the camera path
        // relies on.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picker.answer(pick.intent));
        // Once the picture arrives the main screen starts a DialogActivity for result; its yes
        // button sets the result code passed back.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        DialogActivity dialog = launch(ask.intent);
        dialog.findViewById(R.id.dialog_yes).performClick();
        shadowOf(main).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
        idleUntil(() -> !Navigator.userProfile.getDetails().getPictureUrl().equals(before));
        String url = Navigator.userProfile.getDetails().getPictureUrl();
        // The URL the app holds must equal the server's basic.photo, so the upload reached the
        // server.
        assertEquals(url, server("1001").getJSONObject("basic").getString("photo"));
        return url;
    }

    /** The size of the picture the stand-in stored at this URL. */
    static String storedSize(String url) throws Exception {
        // Downloads and decodes the stored bytes; the bitmap's sides give a string such as
        // 640x480.
        Bitmap sent = android.graphics.BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
        return sent.getWidth() + "x" + sent.getHeight();
    }

    @Test
    public void downloadCv() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // The handler is invoked directly with no view.
        main.downloadCV(null);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is queued asynchronously, so its count is awaited.
        idleUntil(() -> shadowOf(manager).getRequestCount() == 1);
        assertEquals("Your CV download has started", ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest queued = shadowOf(shadowOf(manager).getRequest(main.downloadId));
        assertEquals(Navigator.apiBaseUrl + "files/cv/1001.pdf", queued.getUri().toString());
        // The destination file is named after the user's full name.
        assertTrue(queued.getDestination().toString().endsWith("/Ahmed Khan.pdf"));
        // The button stays disabled until the completion broadcast, so a second download cannot be
        // started meanwhile.
        assertFalse(main.findViewById(R.id.downloadCV).isEnabled());
        // Sending the completion broadcast directly re-enables the button and shows the downloaded
        // toast.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idleUntil(() -> main.getString(R.string.cv_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.downloadCV).isEnabled());
    }

    /** A main screen destroyed while its CV request runs cancels it: nothing is queued for the closed screen. */
    @Test
    public void cvRequestEndsWithItsScreen() throws Exception {
        logIn("ahmed.khan@example.com", "ahmed123");
        // serviceBound is static, as set with a null receiver below; clearing it lets the newly
        // built main screen bind again.
        java.lang.reflect.Field bound = MainActivity.class.getDeclaredField("serviceBound");
        bound.setAccessible(true);
        bound.set(null, false); // the binding belongs to the main screen logIn opened
        // setup runs create, start and resume, and the controller can later destroy the screen.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().downloadCV(null);
        // Destroying the screen while the request runs must stop Navigator.currentLoadTask; once
        // it is FINISHED, no download may have been queued.
        main.destroy();
        idleUntil(() -> Navigator.currentLoadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(0, shadowOf((DownloadManager) main.get().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** The device's media store: a gallery of one picture (its DATA column), and the scan of a camera's output file. */
    public static class Gallery extends ContentProvider {
        /**
         * File path returned in the single row of every query; the test sets it before the app
         * queries.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one row holding path, whatever the URI or selection; MatrixCursor needs
         * the row length to match the column count, so this fits a projection of exactly one
         * column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Answers any method with the same media URI under EXTRA_STREAM.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        /**
         * insert returns null and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- driving the screens ----

    /** The built page n of the profile pager: header, title row (edit button), rows. */
    static View page(MainActivity main, int n) {
        // Each page's rows sit in a container with id 10000 + n, and its parent is the whole page;
        // n = 2 gives the third page.
        return (View) main.findViewById(10000 + n).getParent();
    }

    static View tab(MainActivity main, int n) {
        // Tabs are looked up by resource name, tab0 to tab4.
        return main.findViewById(main.getResources().getIdentifier("tab" + n, "id", main.getPackageName()));
    }

    static int marker(MainActivity main, int n) {
        ImageView status = main.findViewById(main.getResources().getIdentifier("tab" + n + "_status", "id", main.getPackageName()));
        // getCreatedFromResId tells which drawable resource the marker was loaded from.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /** Shows tab n, clicks its icon (ADD: the add button) and opens the screen it starts for result. */
    static <T extends Activity> T open(MainActivity main, int n, int iconId) throws Exception {
        main.tabClick(tab(main, n));
        // ADD takes the first child of the rows container; any other id is searched for within the
        // whole page.
        View icon = iconId == ADD ? ((ViewGroup) main.findViewById(10000 + n)).getChildAt(0) : page(main, n).findViewById(iconId);
        icon.performClick();
        // The click makes the main screen start a screen for result, kept in request for returnTo.
        request = shadowOf(main).getNextStartedActivityForResult();
        T screen = launch(request.intent);
        // An AddEditProfile builds its fields after starting, so the wait holds until view 5000
        // exists; for any other screen the condition is already true.
        idleUntil(() -> !(screen instanceof AddEditProfile) || screen.findViewById(5000) != null);
        return screen;
    }

    /** The delete icon, the confirmation's yes, and the delete request the main screen then starts. */
    static void confirmDelete(MainActivity main, int n, int iconId) throws Exception {
        // The delete icon opens a DialogActivity, so open's type parameter is inferred as
        // DialogActivity.
        DialogActivity dialog = open(main, n, iconId);
        dialog.findViewById(R.id.dialog_yes).performClick();
        returnTo(main, dialog);
        // Answering the dialog makes the main screen start a second screen for the delete; request
        // is read again so the last returnTo answers that one.
        request = shadowOf(main).getNextStartedActivityForResult();
        returnTo(main, launch(request.intent));
    }

    static void save(AddEditProfile form) throws Exception {
        // Pending work such as spinner selections runs first so the form checks the latest values.
        idleUntil(() -> true);
        ((Toolbar) form.findViewById(R.id.anim_toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // The wait ends once Navigator.waitDialog is hidden or was never created, as when a check
        // fails with a toast.
        idleUntil(() -> Navigator.waitDialog == null || !Navigator.waitDialog.isShowing());
    }

    /** Waits until the screen closes and hands its result to the main screen. */
    static void returnTo(MainActivity main, Activity screen) throws Exception {
        // isFinishing turns true only after finish, when result code and intent are final.
        idleUntil(screen::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the main screen rebuild its pages from the result before they are read.
        idleUntil(() -> true);
    }

    static void select(Spinner spinner, String label) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so any item with a readable toString
            // works; the first match wins.
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                // Selection listeners run from posted work, so idling lets dependent lists such as
                // institutes or cities start loading.
                idleUntil(() -> true);
                return;
            }
        }
        // A missing label fails the test at once instead of leaving the spinner on its old value.
        throw new AssertionError("no " + label);
    }

    /** Opens the date field's picker, sets the date (or Present) and presses OK. */
    static void pickDate(AddEditProfile form, int fieldId, int year, int month, boolean present) throws Exception {
        // The click opens a dialog holding the DatePicker, a Present checkbox and an OK button,
        // taken as the latest dialog shown.
        form.findViewById(fieldId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.myDatePicker)).updateDate(year, month, 1);
        ((CheckBox) picker.findViewById(R.id.myDatePicker_isPresentJob)).setChecked(present);
        // OK commits the date, or present if the box is checked; the day is always 1 because only
        // year and month are stored, as in 2011-01.
        picker.findViewById(R.id.myDatePicker_okBtn).performClick();
    }

    /** Opens the date field's picker and returns the month it opens on. */
    static int openedMonth(AddEditProfile form, int fieldId) {
        form.findViewById(fieldId).performClick();
        return shownMonth();
    }

    /** The month the latest date picker shows. */
    static int shownMonth() {
        // Reads the newest dialog, even one already confirmed, so it reflects whichever picker
        // opened last.
        return ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.myDatePicker)).getMonth();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view) {
        List<String> all = new ArrayList<String>();
        // EditText, Button and other TextView subclasses count too, so field and button texts are
        // included.
        if (view instanceof TextView) {
            all.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, parents before children, so card texts keep screen order,
        // which the education prefix check relies on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /** The user's profile (userInfo) as the stand-in server holds it now. */
    static JSONObject server(String userId) throws Exception {
        // The profile is fetched fresh on each call, with the user chosen by the user_id header.
        HttpURLConnection c = (HttpURLConnection) new URL(Navigator.apiBaseUrl + "profile/profile/").openConnection();
        c.setRequestProperty("user_id", userId);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    /** A field's shown value in the server's rendering ({value, id} or plain). */
    static String value(JSONArray fields, String name) throws Exception {
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            if (f.getString("name").equals(name)) {
                // optJSONObject gives null when userInfo is a plain string, which is then read
                // directly.
                return f.optJSONObject("userInfo") != null ? f.getJSONObject("userInfo").getString("value") : f.getString("userInfo");
            }
        }
        // A missing field gives null, so the calling assertEquals fails showing null.
        return null;
    }
}
