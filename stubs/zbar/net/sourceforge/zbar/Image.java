// Stands in for ZBar's net.sourceforge.zbar.Image (the native ZBar library is not available
// here): a camera frame of the given size and fourcc format, handed to ImageScanner.
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getFormat() {
        return format;
    }

    byte[] getData() {
        return data;
    }
}
