/*
 * Loads an image file, optionally turns it upright from its EXIF orientation, scales it to fit
 * inside 640 by 480 and, when asked, rewrites the same path as a quality-80 JPEG. scaleAndSave
 * drives the work and calls decodeOriented for the rotation step. A null decode from either path
 * becomes a FileNotFoundException. Images smaller than the box are enlarged too, because both
 * branches set one side to a fixed size.
 */
package pk.meltatec.shbcareers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BitmapUtils {
    private static InputStream inputStream = null;
	private static JSONObject responseObject = null;
	private static JSONObject configObject = null;
	private static JSONArray itemArray = null;

	private static double aspectRatio = 4.0 / 3.0;
	private static String lastMessage = "";

	private static String baseUrl = "http://demoapi.jobportal.example/rest/";
	/**
	 * The returned File always points at the input path. Callers that need the scaled pixels must
	 * pass compress true and read them back from disk.
	 */
	public static File scaleAndSave(String filename, Boolean oriented, Boolean compress) throws IOException {
		File outputFile = null;
	    Bitmap bitmap = null;
	    if (oriented) {
	        bitmap = decodeOriented(filename);
		} else {
		    bitmap = BitmapFactory.decodeFile(filename);
		}

		if (bitmap == null) {
		    // Only the last path segment goes into the message, so "/sdcard/a/pic.jpg" is reported
		    // as "pic.jpg\nNot Found".
		    throw new FileNotFoundException(filename.substring(filename.lastIndexOf('/') + 1) + "\nNot Found");
		}

		// Fit into 640x480 while keeping the aspect ratio
		int height = 0;
		int width = 0;
		// The width-to-height ratio is compared with 4:3. For example, 3000x2000 gives 1.5, which
		// is wider than 4:3, so the width becomes 640 and the height 640/1.5 = 426 after
		// truncation.
		double actualAspectRatio = (double)bitmap.getWidth() / (double)bitmap.getHeight();
		Bitmap scaledBitmap;
		if (actualAspectRatio > aspectRatio) {
		    width = 640;
		    height = (int)((double)width / actualAspectRatio);
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} else {
		    // Images that are taller than 4:3, or exactly 4:3, get a height of 480. For example,
		    // 2000x3000 gives a ratio of 0.667 and a width of 320, while 1600x1200 lands on
		    // exactly 640x480.
		    height = 480;
		    width = (int)((double)height * actualAspectRatio);
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}

		// Without compress nothing is written and the source file stays as it was.
		if (compress) {
		    // Opening the stream on the source path truncates the original file, and the JPEG then
		    // replaces it in place.
		    FileOutputStream out = new FileOutputStream(filename);
		    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		    out.flush();
		    out.close();
		}
		outputFile = new File(filename);
		return outputFile;
	}

	public static Bitmap decodeOriented(String file) {
		Bitmap originalBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills options.outWidth and outHeight without allocating pixels.
		// Those sizes become the source rectangle for createBitmap below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
	    originalBitmap = BitmapFactory.decodeFile(file);
	    // A missing or undecodable file gives null, which scaleAndSave reports as not found.
	    if (originalBitmap == null) {
	        return null;
	    }

		// Unreadable EXIF data leaves the image unrotated.
		Bitmap bmRotated = originalBitmap;
		try {
			ExifInterface exif = new ExifInterface(file);
			String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int rotationInDegrees = 0;

			// A missing orientation tag is treated as 1, meaning the image is stored upright.
			int orientation = rotation != null ? Integer.parseInt(rotation) : 1;

		    // Only EXIF orientations 8, 3 and 6 rotate (by 270, 180 and 90 degrees). Value 1 and
		    // the mirrored values 2, 4, 5 and 7 keep 0 degrees, so no flip is ever applied.
		    if (orientation == 8) {
		        rotationInDegrees = 270;
		    } else if (orientation == 3) {
		        rotationInDegrees = 180;
		    } else if (orientation == 6) {
		        rotationInDegrees = 90;
		    }

		    Matrix matrix = new Matrix();
		    matrix.setRotate(rotationInDegrees, (float) originalBitmap.getWidth() / 2, (float) originalBitmap.getHeight() / 2);
		    // createBitmap applies the centered rotation to the full image. With 90 or 270 degrees
		    // the sides swap, so 4000x3000 becomes 3000x4000 before scaleAndSave compares aspect
		    // ratios.
		    bmRotated = Bitmap.createBitmap(originalBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return bmRotated;
	}
}
