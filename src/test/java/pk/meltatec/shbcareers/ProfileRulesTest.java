/*
 * Exercises the profile editor end to end under Robolectric. Each test logs a user in, opens an
 * AddEditProfile form with the ProfileJobsTest helpers, fills views found by numeric ids, and
 * saves. It then checks the toast shown, the record that server(...) reads back, and the profile
 * state kept in Navigator.userProfile. Forms come from the main screen through open, or, to edit
 * an existing skill or language, from edit, which starts the editor directly with page and item
 * extras. The last test skips the UI and calls BitmapUtils.scaleAndSave on files written to the
 * cache folder.
 */
package pk.meltatec.shbcareers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pk.meltatec.finja.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pk.meltatec.shbcareers.ProfileJobsTest.ADD;
import static pk.meltatec.shbcareers.ProfileJobsTest.marker;
import static pk.meltatec.shbcareers.ProfileJobsTest.open;
import static pk.meltatec.shbcareers.ProfileJobsTest.page;
import static pk.meltatec.shbcareers.ProfileJobsTest.pickDate;
import static pk.meltatec.shbcareers.ProfileJobsTest.returnTo;
import static pk.meltatec.shbcareers.ProfileJobsTest.save;
import static pk.meltatec.shbcareers.ProfileJobsTest.select;
import static pk.meltatec.shbcareers.ProfileJobsTest.server;
import static pk.meltatec.shbcareers.ProfileJobsTest.text;
import static pk.meltatec.shbcareers.ProfileJobsTest.value;

/** The rules the profile jobs rest on: form checks, formats sent, replace mode, updates, markers, completion, scaling. */
public class ProfileRulesTest extends AppTestBase {

    /** Required dropdown and mobile code, a new country's mobile codes, the 13-year boundary, the formats sent. */
    @Test
    public void personalFormChecksAndFormats() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        AddEditProfile form = open(main, 0, 0);
        select((Spinner) form.findViewById(4), "Select Gender");
        save(form);
        // Leaving the gender dropdown on its hint entry makes the save fail, with a toast that
        // names the missing field.
        assertEquals("Gender required", ShadowToast.getTextOfLatestToast());
        select((Spinner) form.findViewById(4), "Male");
        select((Spinner) form.findViewById(7), "Saudi Arabia");
        select((Spinner) form.findViewById(8).findViewById(1), "Jeddah");
        save(form); // the mobile code list is now Saudi Arabia's and none is chosen
        assertEquals("Mobile required", ShadowToast.getTextOfLatestToast());
        // Choosing code 56 and the seven digits gives the sent mobile 966.56.7654321, which is the
        // country's dial code, the chosen code and the number joined by dots.
        select((Spinner) form.findViewById(9).findViewById(1), "56");
        ((EditText) form.findViewById(9).findViewById(2)).setText("7654321");
        // A birth date exactly 13 years before today sits on the age boundary, and the save going
        // through shows that the boundary is accepted.
        Calendar thirteen = Calendar.getInstance();
        thirteen.add(Calendar.YEAR, -13);
        ((TextView) form.findViewById(3)).setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(thirteen.getTime()));
        save(form);
        returnTo(main, form);
        // Reading the stored fields back for user 1001 checks the formats sent, not the form's
        // display.
        JSONArray fields = server("1001").getJSONArray("profile");
        assertEquals("966.56.7654321", value(fields, "mobile"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(thirteen.getTime()), value(fields, "dob"));
        assertEquals("Saudi Arabia|Jeddah", value(fields, "country") + "|" + value(fields, "city"));
        // After returning from the form, the personal page of the main screen shows the new mobile
        // and city.
        assertTrue(ProfileJobsTest.texts(page(main, 0)).containsAll(java.util.List.of("966.56.7654321", "Jeddah")));
    }

    /** A user without records: the first education and experience replace the blank forms; markers and completion follow. */
    @Test
    public void firstRecordsReplaceBlankForms() throws Exception {
        MainActivity main = logIn("sara.ali@example.com", "sara123");
        // Both groups start with the pending marker because this user has no education or
        // experience records yet.
        assertEquals(R.drawable.unselected_pending, marker(main, 1));
        assertEquals(R.drawable.unselected_pending, marker(main, 2));
        assertEquals("33", text(page(main, 0), R.id.progressPercent)); // personal info and languages of six parts

        // For a user without records, this first save must replace the blank form rather than sit
        // beside it, which the loop below checks.
        AddEditProfile form = open(main, 1, ADD);
        ((EditText) form.findViewById(101)).setText("BBA");
        select((Spinner) form.findViewById(104).findViewById(3), "Lahore University of Management Sciences");
        select((Spinner) form.findViewById(105), "2016");
        save(form);
        returnTo(main, form);
        form = open(main, 2, ADD);
        ((EditText) form.findViewById(202)).setText("Analyst");
        ((EditText) form.findViewById(203)).setText("Gulf National Bank");
        pickDate(form, 207, 2017, 2, false); // a month date: no age check, sent as yyyy-MM
        // With the last flag true, the end is sent as present, as the assertion below shows.
        pickDate(form, 208, 2017, 2, true);
        save(form);
        returnTo(main, form);
        JSONArray job = server("1002").getJSONArray("experience").getJSONObject(0).getJSONArray("fields");
        // Month argument 2 is sent as 03, so months given to pickDate count from zero, as
        // Calendar's do.
        assertEquals("2017-03|present", value(job, "jobStart") + "|" + value(job, "jobEnd"));

        // Groups 1 and 2 are education and experience. Each now holds exactly the one saved
        // section, its blank form flag is cleared, and its marker has turned to done.
        for (int g = 1; g <= 2; g++) {
            Navigator.FormGroup group = Navigator.userProfile.getNavigationItems().get(g);
            assertEquals(1, group.sections.size());
            assertFalse(group.blankForm);
            assertEquals(R.drawable.unselected_done, marker(main, g));
        }
        assertTrue(ProfileJobsTest.texts(page(main, 1)).contains("Lahore University of Management Sciences"));
        assertTrue(ProfileJobsTest.texts(page(main, 2)).contains("Gulf National Bank"));
        // The two new parts raise completion from two of six to four of six, and 4/6 is shown
        // truncated as 66 rather than rounded to 67.
        assertEquals("66", text(page(main, 0), R.id.progressPercent));
    }

    /** The edit form of a skill and a language sends the record's auto id; the reply updates that item in place. */
    @Test
    public void skillAndLanguageUpdate() throws Exception {
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        // Java is already among this user's skills, so the add is rejected and the form stays
        // open.
        AddEditProfile form = open(main, 3, ADD);
        ((AutoCompleteTextView) form.findViewById(303)).setText("Ja");
        ((AutoCompleteTextView) form.findViewById(303)).setText("Java");
        save(form);
        assertEquals("This skill is already in your profile", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Item 1 is the second skill in the list, as the getSkills().get(1) lookup below confirms.
        form = edit(3, 1);
        ((AutoCompleteTextView) form.findViewById(303)).setText("SQ");
        ((AutoCompleteTextView) form.findViewById(303)).setText("SQL");
        ((SeekBar) form.findViewById(R.id.seekBar1)).setProgress(5);
        save(form);
        assertEquals("Skill updated", ShadowToast.getTextOfLatestToast());
        assertEquals("6", server("1001").getJSONArray("skills").getJSONObject(1).getString("rate"));
        SkillItem sql = Navigator.userProfile.getNavigationItems().get(3).sections.get(0).getSkills().get(1);
        // The reply updates the item in place: the name and rate change, while the auto id 702
        // stays the same.
        assertEquals("SQL|6|702", sql.getName() + "|" + sql.getExperience() + "|" + sql.getAutoId());

        form = edit(4, 1);
        select((Spinner) form.findViewById(404), "Urdu");
        // Intermediate is sent as level 2.
        select((Spinner) form.findViewById(405), "Intermediate");
        save(form);
        assertEquals("Language updated", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server("1001").getJSONArray("languages").getJSONObject(1).getString("lang_level"));
        LanguageEntry urdu = Navigator.userProfile.getNavigationItems().get(4).sections.get(0).getLanguages().get(1);
        assertEquals("Urdu|2|802", urdu.getTitle() + "|" + urdu.getLevel() + "|" + urdu.getAutoId());
    }

    /** With Arabic chosen, a picture picked from the gallery is confirmed with the Arabic question. */
    @Test
    public void galleryPictureAsksInArabic() throws Exception {
        // A 320x240 JPEG in the cache folder becomes the image the Gallery provider hands back for
        // the picked URI.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        ProfileJobsTest.writeJpeg(picture, 320, 240);
        org.robolectric.Robolectric.setupContentProvider(ProfileJobsTest.Gallery.class, "media");
        ProfileJobsTest.Gallery.path = picture.getAbsolutePath();
        ProfileJobsTest.handledBy(new Intent(Intent.ACTION_PICK).setType("image/*"));
        // The language preference is written before logging in, so the screens are built with
        // Arabic chosen.
        Navigator.defaultPrefs.edit().putString("lang", "ar").commit();
        MainActivity main = logIn("ahmed.khan@example.com", "ahmed123");
        page(main, 0).findViewById(R.id.profile_pic).performClick();
        // Confirming the dialog starts the gallery pick, and that pick intent is then answered
        // with RESULT_OK and a content URI under the registered media authority.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // The next activity started is the confirmation, whose msg extra must be the Arabic upload
        // question.
        assertEquals(main.getString(R.string.upload_picture_msg_ar), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("msg"));
    }

    /** Pictures are fitted into 640x480 keeping their shape, and written back as JPEG; a missing file is reported as not found. */
    @Test
    public void photoScaling() throws Exception {
        // 4000x2000 is scaled by 640/4000 = 0.16 to 640x320, and 1000x2000 by 480/2000 = 0.24 to
        // 240x480. 320x240 is enlarged by 2 to fill 640x480.
        assertEquals("640x320", scaled(4000, 2000));
        assertEquals("240x480", scaled(1000, 2000));
        assertEquals("640x480", scaled(320, 240));
        // This file was written and scaled by the third scaled call above, so this step relies on
        // running after it.
        File kept = new File(RuntimeEnvironment.getApplication().getCacheDir(), "320x240.jpg");
        long size = kept.length();
        BitmapUtils.scaleAndSave(kept.getPath(), true, false); // without compress the file stays
        assertEquals(size, kept.length());
        try {
            // A path with no file behind it throws FileNotFoundException, whose message is the
            // file name, a newline and Not Found.
            BitmapUtils.scaleAndSave(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath(), true, true);
            fail();
        } catch (java.io.FileNotFoundException expected) {
            assertEquals("none.jpg\nNot Found", expected.getMessage());
        }
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a JPEG named after that size, scales it in
     * place, then decodes the result to report its width and height.
     */
    private static String scaled(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapUtils.scaleAndSave(file.getPath(), true, true);
        Bitmap result = BitmapFactory.decodeFile(file.getPath());
        return result.getWidth() + "x" + result.getHeight();
    }

    /** The profile editor opened for an existing skill (page 3) or language (page 4). */
    private static AddEditProfile edit(int page, int item) throws Exception {
        // sectionNo is the zero-based position of the item within the page's list, and type edit
        // opens the editor on that stored record rather than a new one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditProfile.class)
                .putExtra("pageNo", page).putExtra("sectionNo", item).putExtra("type", "edit");
        return launch(intent);
    }
}
