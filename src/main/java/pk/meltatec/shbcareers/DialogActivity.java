/*
 * Shows a title-less confirmation screen with the text from the "msg" extra, returns the pressed
 * button to the starting screen as its result, then closes.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pk.meltatec.finja.R;

/**
 * Yes/no confirmation for the message in the "msg" extra. Yes returns RESULT_OK, no returns
 * RESULT_CANCELED to the caller's onActivityResult.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		TextView msgView = (TextView) findViewById(R.id.dialog_msg);
		msgView.setText(getIntent().getStringExtra("msg"));
	}

	public void dialogYes(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void dialogNo(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
