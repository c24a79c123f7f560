// Stands in for ZBar's net.sourceforge.zbar.Config (the native ZBar library is not available
// here); only the settings QRActivity passes to ImageScanner.setConfig.
package net.sourceforge.zbar;

public class Config {
    /** Scan every n-th pixel column. */
    public static final int X_DENSITY = 0x100;
    /** Scan every n-th pixel row. */
    public static final int Y_DENSITY = 0x101;
}
