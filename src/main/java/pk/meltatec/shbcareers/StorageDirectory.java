package pk.meltatec.shbcareers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirectory {
	private File storageDir;

	/**
	 * Uses a "chalo" folder on external storage when mounted, otherwise the app cache directory.
	 * The result of mkdirs is not checked.
	 */
	public StorageDirectory(Context context) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			storageDir = new File(
					Environment.getExternalStorageDirectory(), "chalo");
		} else {
			// Field initializers pass an activity not attached yet; the app's context has the cache.
			storageDir = Navigator.getAppContext(context).getCacheDir();
		}
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
	}

	public File getStorageDir() {
		return storageDir;
	}
}
