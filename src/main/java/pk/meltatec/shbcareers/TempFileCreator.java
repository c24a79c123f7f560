/*
 * Creates an empty, uniquely named JPEG temp file in the app's external Pictures directory, or in
 * its external_temp_pictures subfolder when dirName is "tempFile". Any failure returns null.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TempFileCreator {

	private final String tempDirName = "external_temp_pictures";

	public File create(Context context, String dirName) {
		try {
			// createTempFile appends random characters after this prefix and before ".jpg", so two
			// calls in the same second still get distinct files.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = context
					.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dirName != null && dirName.equals("tempFile")) {
				storageDir = new File(storageDir, tempDirName);
				if (!storageDir.exists()) {
					storageDir.mkdirs();
				}
			}

			File image = File
					.createTempFile(imageFileName, ".jpg", storageDir);
			return image;
		} catch (Exception ex) {
		}
		return null;
	}

}
