/*
 * Frame that records the system window insets it receives and paints its insetForeground drawable
 * over the top, bottom, left and right inset bands, drawn over its children. Each new set of
 * insets is copied, triggers a redraw and is passed to an optional OnInsetsCallback. The frame is
 * marked as not drawing until insets arrive, and even then only when the drawable is set.
 */
package navigationDrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import pk.meltatec.finja.R;

public class ScrimInsetsFrameLayout extends FrameLayout {

    private Rect tempRect = new Rect();

    private Drawable insetForeground;

    private Rect lastInsets;
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (a != null) {
            insetForeground = a.getDrawable(
                    R.styleable.ScrimInsetsView_insetForeground);
            a.recycle();

            // Drawing stays off here; fitSystemWindows turns it on once there are insets to paint.
            setWillNotDraw(true);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A copy is kept so later changes to the caller's Rect do not change what draw paints.
        lastInsets = new Rect(insets);

        setWillNotDraw(insetForeground == null);
        ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        // Returning true consumes the insets, so they are not handed on to the children.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bands are painted after super.draw, so they cover the children.
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (lastInsets != null && insetForeground != null) {
            int sc = canvas.save();
            // Translating by the scroll offset keeps the bands on the visible edges when the
            // content is scrolled.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            tempRect.set(0, 0, width, lastInsets.top);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Bottom
            tempRect.set(0, height - lastInsets.bottom, width, height);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Left
            tempRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Right
            tempRect.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            insetForeground.setBounds(tempRect);
            insetForeground.draw(canvas);

            // Undoes the translation so later drawing is not shifted.
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            // With this view as callback, invalidations from the drawable redraw the frame; the
            // link is removed again on detach.
            insetForeground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }
}
