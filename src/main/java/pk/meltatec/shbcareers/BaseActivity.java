package pk.meltatec.shbcareers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 *  Base activity that styles the toolbar title and tracks whether instance state was saved.
 */

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    private static final String LOG_TAG = BaseActivity.class.getSimpleName();
    private boolean stateSaved;

    /**
     * After the superclass call, the toolbar title TextView is read by reflection and set to
     * serif. A missing field is ignored, and the title keeps its font.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        TextView tv = null;
        try {
            // The toolbar's title view is only reachable through its private field
            Field toolbarTextViewField = toolbar.getClass().getDeclaredField("mTitleTextView");
            toolbarTextViewField.setAccessible(true);
            // The field can hold null, so both outcomes are logged below.
            tv = (TextView) toolbarTextViewField.get(toolbar);
        } catch (NoSuchFieldException | IllegalAccessException e) {

        }
        if (tv != null) {
            tv.setTypeface(Typeface.SERIF);
            Log.i(LOG_TAG, "ActionBar title typeface set to serif");
        }else {
            Log.i(LOG_TAG, "ActionBar title is null");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // getSupportActionBar() is called twice, so it must return the same object both times for
        // the null check to cover the second call.
        super.setTitle(title);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleId);
    }
    public BaseActivity self() {
        return this;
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
    protected void onSaveInstanceState(Bundle outState) {
        // stateSaved stays true from here until the next onResume.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
