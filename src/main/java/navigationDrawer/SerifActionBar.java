/*
 * Activity base that sets its toolbar's title text to a serif typeface by reading Toolbar's
 * private mTitleTextView field through reflection. Both setTitle overloads also pass the title to
 * the support action bar when one exists. stateSaved is true from onSaveInstanceState until the
 * next onResume.
 */
package navigationDrawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.reflect.Field;

public class SerifActionBar extends AppCompatActivity {

    private static final String TAG = SerifActionBar.class.getSimpleName();
    private boolean stateSaved;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);

        TextView titleTV = null;
        try {
            // getDeclaredField looks only at the exact class, so a Toolbar subclass would not find
            // the field and the title stays unchanged.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTV = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException | IllegalAccessException e) {

        }

        // A missing field, or a field that is still null, leaves titleTV null and the typeface is
        // not set.
        if (titleTV != null) {
            titleTV.setTypeface(Typeface.SERIF);
            Log.i(TAG, "ActionBar title typeface set to serif");
        } else {
            Log.i(TAG, "ActionBar title is null");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is forwarded only when getSupportActionBar() returns non-null.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {

        // Set before super so the flag is already true while the state is being saved.
        stateSaved = true;
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Cleared after super.onResume, once the activity is running again.
        stateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
