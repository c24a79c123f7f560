/*
 * Holds one navigation drawer row: an id, label, icon, subtitle, selection flag and count. The row
 * is filled either field by field or through init, and read back through three getters that cover
 * only id, label and icon.
 */
package pk.meltatec.shbcareers.model;

import android.graphics.drawable.Drawable;

/**
 * Public fields may be set directly, bypassing init().
 */
public class DrawerItem {

    public int id = 0;
    public String label = "";
    public Drawable icon = null;
    public String subtitle = "";
    public boolean selected;
    public int count = 0;

    public DrawerItem () {
        super();
    }

    /**
     * The title argument is stored in subtitle.
     */
    public void init(int id, String label, String title, Drawable icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.subtitle = title;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public Drawable getIcon() {
        return this.icon;
    }
}
