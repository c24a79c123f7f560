/*
 * A TextView that loads fonts/Heading.otf from the assets in every constructor and uses it as its
 * typeface.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustomHeading extends TextView {

	public TextViewCustomHeading(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyHeadingFont();
	}

	public TextViewCustomHeading(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyHeadingFont();
	}

	public TextViewCustomHeading(Context context) {
		super(context);
		applyHeadingFont();
	}

	private void applyHeadingFont() {
		// A new Typeface is created on each construction. createFromAsset throws if the font asset
		// is missing, so creating the view would fail.
		Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Heading.otf");
		setTypeface(customFont);
	}

}
