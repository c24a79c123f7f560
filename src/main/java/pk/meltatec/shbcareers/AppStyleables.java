package pk.meltatec.shbcareers;

import pk.meltatec.finja.R;

/**
 * Styleable arrays read by the app's custom views.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class ScrimStyleables {

        private ScrimStyleables() {
        }

        /** declare-styleable ScrimInsetsView; index 0 is insetForeground, the inset drawable. */
        public static final int[] ScrimInsetsViewCustom = R.styleable.ScrimInsetsView;
    }
}
