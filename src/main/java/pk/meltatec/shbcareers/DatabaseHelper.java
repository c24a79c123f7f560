package pk.meltatec.shbcareers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt saib.db from assets. onCreate and onUpgrade are empty, so the schema comes
 * entirely from that file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static int DATABASE_VERSION = 1;

	private static Context appContext;

	private static String CREATE_COUNTRIES_SQL = "CREATE TABLE "
			+ "COUNTRIES(CountryId INTEGER PRIMARY KEY, CountryName TEXT)";

	private static String INSERT_COUNTRY_SQL = "INSERT INTO COUNTRIES"
			+ "(CountryId , CountryName) VALUES(" + "1,'Pakistan')";

	private static String ALTER_CITIES_SQL = "ALTER TABLE CITIES "
			+ "ADD COLUMN CountryId INTEGER DEFAULT 1";

	/**
	 * Built from Navigator.packageName when the class loads, so that name must be set before this
	 * class is first used.
	 */
	private static final String databasePath = "/data/data/"
			+ Navigator.packageName + "/databases/";
	private static File databaseDir;
	private static File databaseFile;

	/**
	 * copyDatabaseFromAssets relies on these statics, so it must not run before a DatabaseHelper
	 * has been constructed.
	 */
	public DatabaseHelper(Context context) throws IOException {
		super(context, "saib.db", null, DATABASE_VERSION);
		appContext = context;

		// The copy goes where SQLiteOpenHelper opens "saib.db" (on a device that is databasePath).
		databaseFile = context.getDatabasePath("saib.db");
		databaseDir = databaseFile.getParentFile();

		copyDatabaseFromAssets(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	// Method is called during an upgrade of the database,
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The copy runs only when Navigator.databaseCopyNeeded is true. It is set here when the directory or
	 * file is missing, but a true value set elsewhere also forces an overwrite.
	 */
	public static void copyDatabaseFromAssets(Context context)
			throws IOException {

		if (!databaseDir.exists()) {
			databaseDir.mkdir();
			Navigator.databaseCopyNeeded = true;
		} else {
			if (!databaseFile.exists()) {
				Navigator.databaseCopyNeeded = true;
			}
		}

		if (Navigator.databaseCopyNeeded) {
			InputStream myInput = context.getAssets().open("saib.db");
			OutputStream myOutput = null;
			try {
				// Open the target db file as the output stream
				myOutput = new FileOutputStream(databaseFile);
				// transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			} finally {
				// Close the streams, also when the copy fails (its IOException still goes up)
				if (myOutput != null)
					myOutput.close();
				myInput.close();
			}
		}
	}
}
