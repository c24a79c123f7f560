// Stands in for ZBar's net.sourceforge.zbar.ImageScanner (the native ZBar library is not
// available here): decodes the luminance (Y800) bytes of a camera frame with ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ImageScanner {
    private final Map<Integer, Integer> config = new HashMap<Integer, Integer>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** ZXing reads every pixel, so the density settings are only kept. */
    public void setConfig(int symbol, int config, int value) {
        this.config.put(config, value);
    }

    /** Returns the number of codes found (0 or 1); they are read with getResults. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return 0;
        }
        // The format string is never read: the first width*height bytes are always taken as 8-bit
        // luminance, whereas ZBar's own scanner accepts only Y800 or GREY frames.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            results.add(new Symbol(result.getText()));
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
