/*
 * Runs once per process. onCreate fills the statics that every screen reads: the base URL, four
 * SharedPreferences files, the shared ApiResponse and a readable handle to saib.db, so none of
 * them may be used before the Application exists. The rest are static helpers: loaders that refill
 * fixed lists from saib.db, completeness checks over userProfile's pages, date and digit
 * conversion for the current language, view measurements, dialogs, and navigation to other
 * screens. currentLoadTask, waitDialog and httpClient tie a running request to the cancel of its
 * wait dialog.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import pk.meltatec.finja.R;
import pk.meltatec.shbcareers.model.DrawerItem;

/**
 * The Application. Holds the state the screens share (profile, server reply, running request,
 * lookup lists read from saib.db) and the helpers they call.
 */
public class Navigator extends Application {

	private static final String logTag = Navigator.class.getSimpleName();

	/** Google Analytics property of the app tracker. */
	private static final String trackingId = "UA-00000000-1";

	/**
	 * Set in onCreate. The loaders and label helpers call instance.getString, so they throw if
	 * called before onCreate has run.
	 */
	private static Navigator instance;
	/**
	 * Opened once in onCreate and shared by every query below.
	 */
	private static SQLiteDatabase lookupDb;

	// Request codes (0 to 4 are the profile pages), and the result a detail screen gives when its
	// menu chooses Profile.
	public static final int requestCodePickPhoto = 100;
	public static final int requestCodeTakePhoto = 101;
	public static final int requestCodeConfirmUpload = 102;
	public static final int requestCodeConfirmDelete = 103;
	public static final int requestCodeDetails = 104;
	public static final int resultCodeProfile = 105;

	public static String packageName = "";
	public static String apiBaseUrl = "";
	public static String apiSecret = "finja-android";
	public static String siteId = "finja";
	/** The default country id. */
	public static String defaultCountryId = "1";
	/** LinkedIn key and secret sent by the heartbeat. */
	public static String clientKey = "";
	public static String clientSecret = "";
	public static String pageSize = "10";

	/** Multi-language: the stored language is used and the settings entry is shown. */
	public static boolean multiLanguage = true;
	/** Set by DatabaseHelper when saib.db has to be copied from the assets. */
	public static boolean databaseCopyNeeded = false;
	/** True while a next page is being loaded. */
	public static boolean loadingNextPage = false;

	public static Integer appVersionCode = 0;
	public static String appVersionName = "";
	/**
	 * Unlike the other strings, sessionKey starts as null, not empty.
	 */
	public static String sessionKey;
	public static String languageCode = "en";
	public static String defaultViewType = "view";
	public static String pendingAction = "";
	/** Route of the last request started. */
	public static String lastRequestRoute = "";
	/** HTTP method of the last job detail request. */
	public static String jobRequestMethod = "";
	/** URL of the CV file the server gave. */
	public static String cvFileUrl = "";

	public static Context appContext;
	/**
	 * Filled in onCreate. "user_info" holds the stored user and the LinkedIn access token and is
	 * cleared on logout; "location" holds CurrentCity from LocationService; the default prefs hold
	 * "lang" and the version values.
	 */
	public static SharedPreferences defaultPrefs, customerPrefs, featuresPrefs, locationPrefs;
	public static UserData userProfile = new UserData();
	public static ProfileData linkedInProfile = new ProfileData();
	public static ApiResponse dataManager;
	public static ViewPager viewPager;
	public static ProgressDialog waitDialog;
	/**
	 * Holds the one running request task, so that a wait dialog's cancel listener can cancel it.
	 */
	public static AsyncTask<?, ?, ?> currentLoadTask;
	public static HttpClient httpClient;
	public static HttpRequestBase currentRequest;
	public static ListState listState = new ListState();

	public static JobDetail jobDetail;
	public static EventInfo eventDetail;
	public static JobItem selectedJob;
	public static int selectedRow = 0;
	/** Rows the events list had when a page last arrived. */
	public static int shownEventCount = 0;

	public static final ArrayList<JobItem> allJobs = new ArrayList<JobItem>();
	public static final ArrayList<JobItem> jobListCache = new ArrayList<JobItem>();
	public static final ArrayList<EventItem> events = new ArrayList<EventItem>();
	/** Pending delete: page, item index, "delete". */
	public static final ArrayList<String> pendingDelete = new ArrayList<String>();
	public static final ArrayList<DrawerItem> leftMenuItems = new ArrayList<DrawerItem>();
	/** Dropdown fields whose options come from the lookup lists below. */
	public static final List<String> listFieldNames = Arrays.asList("country", "salutation", "city",
			"industry", "career_level", "eduYear", "eduGradeType", "eduGradeVal", "eduGradeOutOf");

	// Institutes of a country, filled from the server's reply.
	public static final ArrayList<String> instituteIds = new ArrayList<String>();
	public static final ArrayList<String> instituteNames = new ArrayList<String>();

	// Lookup lists from saib.db. Adapters hold these lists, so they are refilled, never replaced.
	public static final ArrayList<String> countryIds = new ArrayList<String>();
	public static final ArrayList<String> countryNames = new ArrayList<String>();
	public static final ArrayList<String> cityIds = new ArrayList<String>();
	public static final ArrayList<String> cityLabels = new ArrayList<String>();
	public static final ArrayList<String> mobileCodes = new ArrayList<String>();
	public static final ArrayList<String> salutationValues = new ArrayList<String>();
	public static final ArrayList<String> salutationLabels = new ArrayList<String>();
	public static final ArrayList<String> genderIds = new ArrayList<String>();
	public static final ArrayList<String> genderLabels = new ArrayList<String>();
	public static final ArrayList<String> maritalStatusIds = new ArrayList<String>();
	public static final ArrayList<String> maritalStatusLabels = new ArrayList<String>();
	public static final ArrayList<String> industryIds = new ArrayList<String>();
	public static final ArrayList<String> industryLabels = new ArrayList<String>();
	public static final ArrayList<String> functionalAreaIds = new ArrayList<String>();
	public static final ArrayList<String> functionalAreaLabels = new ArrayList<String>();
	public static final ArrayList<String> careerLevelIds = new ArrayList<String>();
	public static final ArrayList<String> careerLevelLabels = new ArrayList<String>();
	public static final ArrayList<String> experienceIds = new ArrayList<String>();
	public static final ArrayList<String> experienceLabels = new ArrayList<String>();
	public static final ArrayList<String> years = new ArrayList<String>();
	public static final ArrayList<String> languageIds = new ArrayList<String>();
	public static final ArrayList<String> languageLabels = new ArrayList<String>();
	public static final ArrayList<String> languageLevelLabels = new ArrayList<String>();
	public static final ArrayList<String> resultTypeIds = new ArrayList<String>();
	public static final ArrayList<String> resultTypeLabels = new ArrayList<String>();
	public static final ArrayList<String> resultValueIds = new ArrayList<String>();
	public static final ArrayList<String> resultValueLabels = new ArrayList<String>();
	public static final ArrayList<String> resultOutOfIds = new ArrayList<String>();
	public static final ArrayList<String> resultOutOfLabels = new ArrayList<String>();
	// Skill search results, index by index: name, id (skill_id), type (skill_type).
	public static final ArrayList<String> foundSkillNames = new ArrayList<String>();
	public static final ArrayList<String> foundSkillIds = new ArrayList<String>();
	public static final ArrayList<String> foundSkillTypes = new ArrayList<String>();

	/**
	 * One tracker per type, created on first request. Access goes through the synchronized
	 * getTracker.
	 */
	private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/** One server request: its HTTP method, route, parameters and JSON body. */
	public static class ApiRequest {
		public String method;
		public String route;
		public ArrayList<NameValuePair> params;
		public JSONObject json;
	}

	/** One profile page (tab): its title and its sections (records). */
	public static class FormGroup {
		public String title = "";
		public ArrayList<FormSection> sections = new ArrayList<FormSection>();
		/** True while the page holds only the blank form of a user without records. */
		public boolean blankForm = false;
	}

	/** One record of a profile page: its fields, skills or languages. */
	public static class FormSection {
		public String title = "";
		public ArrayList<ProfileField> items = new ArrayList<ProfileField>();
		public ArrayList<SkillItem> skills = new ArrayList<SkillItem>();
		public ArrayList<LanguageEntry> languages = new ArrayList<LanguageEntry>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public ArrayList<ProfileField> getItems() {
			return items;
		}

		public void setItems(ArrayList<ProfileField> items) {
			this.items = items;
		}

		public ArrayList<SkillItem> getSkills() {
			return skills;
		}

		public ArrayList<LanguageEntry> getLanguages() {
			return languages;
		}
	}

	/** How a list screen shows its rows; 0 builds a new adapter. */
	public static class ListState {
		public int status = 0;
		public int listOffset = 0;
		public int mode = 0;
		public int pageIndex = 0;
	}

	public enum TrackerType {
		APP_TRACKER
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// DatabaseHelper reads packageName when its class loads.
		packageName = getPackageName();
		apiBaseUrl = getString(R.string.api_base_url);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		customerPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
		featuresPrefs = getSharedPreferences("features", MODE_PRIVATE);
		locationPrefs = getSharedPreferences("location", MODE_PRIVATE);
		dataManager = new ApiResponse(this);
		try {
			// DatabaseHelper copies saib.db when needed. A failed copy is rethrown unchecked, so
			// the app stops at start instead of running without lookup lists.
			lookupDb = new DatabaseHelper(this).getReadableDatabase();
		} catch (IOException e) {
			throw new RuntimeException("saib.db could not be copied", e);
		}
	}

	public synchronized Tracker getTracker(TrackerType trackerId) {
		// Builds the tracker on the first call for a type; later calls return that same tracker.
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackingId));
		}
		return trackers.get(trackerId);
	}

	public static Context getAppContext(Context fallback) {
		// The fallback is used only while no screen has set appContext.
		return appContext != null ? appContext : fallback;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	/** True when the stored version differs from this one, i.e. on first start or upgrade. */
	public static boolean isNewVersion(Integer versionCode, String versionName, long time) {
		// Compares against appversion_code and appversion_name. For example, stored 12 with name
		// 2.1 and running 13 with name 2.1 gives true because the codes differ. A null versionCode
		// throws when unboxed.
		return defaultPrefs.getInt("appversion_code", 0) != versionCode
				|| !defaultPrefs.getString("appversion_name", "").equals(versionName);
	}

	// ---- lookup lists (saib.db) ----

	/**
	 * Refills ids (may be null) and labels from the query: the id is the first column, the label
	 * the last. With a word, position 0 is the placeholder "-100" / "Select word".
	 */
	private static void loadList(ArrayList<String> ids, ArrayList<String> labels, String word,
			String sql, String... args) {
		if (ids != null) {
			ids.clear();
		}
		labels.clear();
		// The placeholder keeps ids and labels aligned by position. loadCountries, for example,
		// yields ids -100 then the country ids, and labels "Select Country" then the names.
		if (word != null) {
			if (ids != null) {
				ids.add("-100");
			}
			labels.add(instance.getString(R.string.select) + " " + word);
		}
		// Arguments are bound to the ? markers, so ids passed in are never spliced into the SQL
		// text.
		Cursor cursor = lookupDb.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			if (ids != null) {
				ids.add(cursor.getString(0));
			}
			// The last column is the label, so a one-column query such as the mobile codes uses
			// that one column as its label.
			labels.add(cursor.getString(cursor.getColumnCount() - 1));
		}
		cursor.close();
	}

	public static void loadCountries() {
		loadList(countryIds, countryNames, "Country",
				"SELECT CountryId, CountryName FROM COUNTRIES ORDER BY CountryId");
	}

	public static void loadCities(String countryId) {
		// Cities are sorted by name, not id, so callers must read ids and labels at the same
		// position.
		loadList(cityIds, cityLabels, instance.getString(R.string.city),
				"SELECT CityId, CityName FROM CITIES WHERE CountryId = ? ORDER BY CityName", countryId);
	}

	public static void loadMobileCodes(String countryId) {
		// ids is null, so only labels are filled, and each code is its own value.
		loadList(null, mobileCodes, "Code",
				"SELECT MobileCode FROM MOBILE_CODES WHERE CountryId = ? ORDER BY MobileCode", countryId);
	}

	public static String getPhoneCode(String countryId) {
		Cursor cursor = lookupDb.rawQuery("SELECT PhoneCode FROM PHONE_CODES WHERE CountryId = ?",
				new String[] { countryId });
		// Empty string when the country has no PHONE_CODES row; only the first row is read.
		String code = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return code;
	}

	public static void loadSalutations() {
		loadList(salutationValues, salutationLabels, "Salutation",
				"SELECT SalutationId, SalutationName FROM SALUTATIONS ORDER BY SalutationId");
	}

	public static void loadGenders() {
		loadList(genderIds, genderLabels, "Gender",
				"SELECT GenderId, GenderName FROM GENDERS ORDER BY GenderId");
	}

	public static void loadMaritalStatuses() {
		loadList(maritalStatusIds, maritalStatusLabels, "Marital Status",
				"SELECT MaritalStatusId, MaritalStatusName FROM MARITAL_STATUSES ORDER BY MaritalStatusId");
	}

	public static void loadIndustries() {
		loadList(industryIds, industryLabels, "Industry",
				"SELECT IndustryId, IndustryName FROM INDUSTRIES ORDER BY IndustryId");
	}

	public static void loadFunctionalAreas() {
		loadList(functionalAreaIds, functionalAreaLabels, "Functional Area",
				"SELECT FunctionalAreaId, FunctionalAreaName FROM FUNCTIONAL_AREAS ORDER BY FunctionalAreaId");
	}

	public static void loadCareerLevels() {
		loadList(careerLevelIds, careerLevelLabels, "Career Level",
				"SELECT CareerLevelId, CareerLevelName FROM CAREER_LEVELS ORDER BY CareerLevelId");
	}

	/** Position n + 1 is n years. */
	public static void loadExperience() {
		loadList(experienceIds, experienceLabels, instance.getString(R.string.years_of_experience),
				"SELECT ExperienceId, ExperienceName FROM EXPERIENCE ORDER BY ExperienceId");
	}

	/** Newest first, from the table's first year up to this year, after the placeholder. */
	public static void loadYears() {
		// The recursive query starts at the smallest year in YEARS and adds 1 until it reaches the
		// current year, so the table only has to supply its earliest year. CAST makes the bound
		// string compare as a number.
		loadList(null, years, instance.getString(R.string.year), "WITH RECURSIVE y(Year) AS (SELECT MIN(Year) FROM YEARS"
				+ " UNION ALL SELECT Year + 1 FROM y WHERE Year < CAST(? AS INTEGER)) SELECT Year FROM y ORDER BY Year DESC",
				String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
	}

	public static void loadLanguages() {
		loadList(languageIds, languageLabels, instance.getString(R.string.language_name),
				"SELECT LanguageId, LanguageName FROM LANGUAGES ORDER BY LanguageId");
	}

	/** The level sent to the server is the position, so level n is at position n. */
	public static void loadLanguageLevels() {
		loadList(null, languageLevelLabels, instance.getString(R.string.language_level),
				"SELECT LevelId, LevelName FROM LANGUAGE_LEVELS ORDER BY LevelId");
	}

	public static String getLanguageLevel(Integer level) {
		// With the placeholder at 0, level n reads label n. It needs loadLanguageLevels to have
		// run, and a level past the list's end throws IndexOutOfBoundsException.
		return languageLevelLabels.get(level);
	}

	public static void loadResultTypes() {
		// ORDER BY rowid keeps the table's stored row order rather than sorting by id.
		loadList(resultTypeIds, resultTypeLabels, "Result Type",
				"SELECT ResultTypeId, ResultTypeName FROM RESULT_TYPES ORDER BY rowid");
	}

	public static void loadResultOutOf() {
		loadList(resultOutOfIds, resultOutOfLabels, "Out Of",
				"SELECT OutOfId, OutOfName FROM RESULT_OUT_OF ORDER BY OutOfId");
	}

	/** Values of a result type; GPA values depend on what the GPA is out of. */
	public static void loadResultValues(String resultType, Integer outOf) {
		// Rows with OutOf 0 apply to every scale. outOf 4, for example, returns the rows for 4
		// plus the 0 rows.
		loadList(resultValueIds, resultValueLabels, "Result",
				"SELECT ResultValueId, ResultValueName FROM RESULT_VALUES"
						+ " WHERE ResultType = ? AND (OutOf = ? OR OutOf = 0) ORDER BY rowid",
				resultType, String.valueOf(outOf));
	}

	/** Skills whose name starts with the text. */
	public static void searchSkills(String text) {
		foundSkillIds.clear();
		foundSkillTypes.clear();
		foundSkillNames.clear();
		// The trailing % makes LIKE a prefix match, so typing "jav" finds Java; SQLite's LIKE
		// ignores ASCII case by default.
		Cursor cursor = lookupDb.rawQuery("SELECT SkillId, SkillType, SkillName FROM SKILLS"
				+ " WHERE SkillName LIKE ? ORDER BY SkillName", new String[] { text + "%" });
		// The three lists are filled in step, so one index gives a skill's id, type and name.
		while (cursor.moveToNext()) {
			foundSkillIds.add(cursor.getString(0));
			foundSkillTypes.add(cursor.getString(1));
			foundSkillNames.add(cursor.getString(2));
		}
		cursor.close();
	}

	// ---- profile ----

	/** Index of the field with that name in a section of a profile page, or null. */
	public static Integer findItemIndex(Integer pageNo, Integer sectionNo, String name) {
		// Throws IndexOutOfBoundsException when pageNo or sectionNo is out of range; only a name
		// that is not found gives null.
		ArrayList<ProfileField> items = userProfile.getNavigationItems().get(pageNo).sections.get(sectionNo)
				.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(name)) {
				return i;
			}
		}
		return null;
	}

	/** Personal info is complete when every required field that is shown has a value. */
	public static boolean isProfileComplete() {
		// Only page 0, section 0 (personal info) is checked; hidden and optional fields are
		// ignored.
		for (ProfileField field : userProfile.getNavigationItems().get(0).sections.get(0).getItems()) {
			String value = field.getValue();
			// The texts "null" and "-100" count as empty: the first is a JSON null read as text,
			// the second the placeholder id of a dropdown left unpicked.
			if (!field.optional && field.isVisible()
					&& (value == null || value.equals("") || value.equals("null") || value.equals("-100"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Share of the six profile parts that are filled (photo, personal info, education, experience,
	 * skills, languages), in whole percent. It is stored in the profile and returned.
	 */
	public static Integer computeProfileCompletion() {
		ArrayList<FormGroup> groups = userProfile.getNavigationItems();
		int done = userProfile.getPhoto().equals("") ? 0 : 1;
		for (int i = 0; i < groups.size() && i < 5; i++) {
			FormGroup group = groups.get(i);
			// Pages 1 and 2 count when they have a section that is not the blank form. Pages 3 and
			// 4 read section 0, so it must exist or get throws.
			if ((i == 0 && isProfileComplete())
					|| ((i == 1 || i == 2) && group.sections.size() > 0 && !group.blankForm)
					|| (i == 3 && group.sections.get(0).getSkills().size() > 0)
					|| (i == 4 && group.sections.get(0).getLanguages().size() > 0)) {
				done++;
			}
		}
		// Integer division rounds down. Photo, personal info and skills done gives 3 * 100 / 6 =
		// 50, and five parts give 83, not 84.
		Integer completion = done * 100 / 6;
		userProfile.setProfileCompletion(completion);
		return completion;
	}

	/** Skill experience label, as the skill form shows it: rate 1 is 0 years, above 6 is 5+. */
	public static String getExperienceLabel(Integer rate) {
		// Trace: rate 1 gives 0, rate 4 gives 3, and rate 7 gives 7 - 1 = 6, which is above 5 and
		// so shows 5+.
		String years = rate - 1 > 5 ? "5+" : String.valueOf(rate - 1);
		return instance.getString(R.string.skill_level) + " " + toArabicDigits(years);
	}

	public static boolean isNumeric(String text) {
		// One or more ASCII digits only: "", "-1" and "3.5" are false, and null is false without
		// throwing.
		return text != null && text.matches("\\d+");
	}

	/** Input type of a profile field from the server's input_type. */
	public static int getInputType(String inputType) {
		// Any other value falls back to plain text; a null inputType throws on equals.
		if (inputType.equals("email")) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (inputType.equals("number")) {
			return InputType.TYPE_CLASS_NUMBER;
		} else if (inputType.equals("phone")) {
			return InputType.TYPE_CLASS_PHONE;
		} else if (inputType.equals("date")) {
			return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	// ---- dates: stored as yyyy-MM-dd, shown as dd-MM-yyyy, MMM yyyy or yyyy ----

	private static String shownPattern(String format) {
		if (format.equals("month")) {
			return "MMM yyyy";
		} else if (format.equals("year")) {
			return "yyyy";
		}
		return "dd-MM-yyyy";
	}

	/** Converts a stored date for display; text that is no such date is returned as it is. */
	public static String formatDate(String value, String format) {
		// A stored yyyy-MM-dd value comes back in dd-MM-yyyy order. Month format shows an English
		// three-letter month and year, because both formats use Locale.ENGLISH.
		String stored = format.equals("month") ? "yyyy-MM" : format.equals("year") ? "yyyy" : "yyyy-MM-dd";
		return convertDate(value, stored, shownPattern(format));
	}

	/** Converts a shown date back to its stored form; text that is no such date is returned as it is. */
	public static String formatDateForDb(String text, String format) {
		return convertDate(text, shownPattern(format), format.equals("month") ? "yyyy-MM" : format.equals("year") ? "yyyy" : "yyyy-MM-dd");
	}

	private static String convertDate(String text, String fromPattern, String toPattern) {
		SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
		// Non-lenient parsing makes an impossible day, such as 31 in a 30-day month, fail. The
		// input then comes back unchanged instead of rolling into the next month.
		from.setLenient(false);
		try {
			return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(from.parse(text));
		} catch (ParseException e) {
			return text;
		}
	}

	// ---- language ----

	public static boolean isArabic(String language) {
		// The constant comes first, so a null language gives false.
		return "ar".equals(language);
	}

	/** In Arabic, digits and the percent sign are written with Arabic-Indic characters. */
	public static String toArabicDigits(String text) {
		if (!isArabic(languageCode)) {
			return text;
		}
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c >= '0' && c <= '9') {
				// Digit d becomes U+0660 + d, so '7' becomes U+0667; other characters pass through
				// unchanged.
				builder.append((char) ('\u0660' + (c - '0')));
			} else if (c == '%') {
				builder.append('\u066A');
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	public static void setLocale(Context context, String language) {
		Locale locale = new Locale(language);
		// Also changes the JVM default locale, which formatters without an explicit locale then
		// use. The date helpers pass Locale.ENGLISH and are not affected.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	// ---- screen ----

	public static int dpToPx(int dp) {
		// Rounds to the nearest pixel; 2dp at density 2.625 is 5.25, which gives 5px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Text sizes are given for a screen 160dp wide and grow with the screen width. */
	public static float scaledTextSize(Integer size) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// widthPixels / density is the screen width in dp. Size 10 on a 360dp-wide screen gives 10
		// * 360 / 160 = 22.5.
		return size * (metrics.widthPixels / metrics.density) / 160f;
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static int getThemeColor(Context context, int attr) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(attr, value, true);
		// Returns the raw data field, which stays 0 when the attribute does not resolve.
		return value.data;
	}

	/** The cursor drawable can be set from Android 10; older versions keep their cursor. */
	public static void setCursorColor(TextView view, int color) {
		if (Build.VERSION.SDK_INT >= 29) {
			GradientDrawable cursor = new GradientDrawable();
			cursor.setColor(color);
			// The cursor is drawn 2dp wide in the given color.
			cursor.setSize(dpToPx(2), 0);
			view.setTextCursorDrawable(cursor);
		}
	}

	/** Makes the list as tall as all its rows plus extraDp, so it can sit in a ScrollView. */
	public static void setListViewHeight(ListView listView, double extraDp) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			// Without an adapter the list keeps its current height.
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.UNSPECIFIED);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows, so n rows add n - 1 divider heights. Three 48px rows with 1px
		// dividers and extraDp 0 give 144 + 2 = 146px.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ (int) (extraDp * Resources.getSystem().getDisplayMetrics().density);
		listView.setLayoutParams(params);
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so the keyboard closes whichever view has focus.
		manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** Downloads the image in the background and shows it, round when the view is tagged "rounded". */
	public static void loadImage(final String url, final ImageView view) {
		if (url == null || url.equals("")) {
			return;
		}
		// The tag is read on the calling thread before the download starts.
		final boolean rounded = "rounded".equals(view.getTag());
		// Each call starts its own thread and downloads the image again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null for data it cannot decode; the view then keeps the
					// picture it had.
					if (bitmap == null) {
						Log.e(logTag, "Not an image: " + url);
						return;
					}
					final Bitmap shown = rounded ? roundBitmap(bitmap) : bitmap;
					// setImageBitmap must run on the main thread, so the result is posted to the
					// main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(shown);
						}
					});
				} catch (IOException e) {
					Log.e(logTag, "Image download failed: " + url, e);
				}
			}
		}).start();
	}

	private static Bitmap roundBitmap(Bitmap bitmap) {
		// Crops to the smaller side. The shader draws the image from its top-left corner, so a
		// 200x300 image gives a 200px circle from its top part.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	// ---- dialogs ----

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A cancelable spinner dialog kept in waitDialog. */
	public static void showWaitDialog(Context context, String message) {
		// Indeterminate and cancelable are both true, so Back cancels the dialog and fires the
		// cancel listener the request screens attach. Each call replaces the stored reference.
		waitDialog = ProgressDialog.show(context, "", message, true, true);
	}

	/**
	 * buttons 2 shows yes and no, otherwise one OK button; with action 1 the positive button
	 * finishes the activity.
	 */
	public static void showMessageDialog(final Activity activity, String title, String message, Integer buttons,
			final Integer action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
		if (!title.equals("")) {
			builder.setTitle(title);
		}
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// action is unboxed for the comparison, so a null action throws. Any value other
				// than 1 only closes the dialog.
				if (action == 1) {
					activity.finish();
				}
			}
		};
		if (buttons == 2) {
			// The no button has no listener and only closes the dialog.
			builder.setPositiveButton(R.string.yes, positive).setNegativeButton(R.string.no, null);
		} else {
			builder.setPositiveButton(android.R.string.ok, positive);
		}
		builder.show();
	}

	/** A title-only message from the drawer. */
	public static void showMessageDialog(Activity activity, int drawerId, Bundle message, String title) {
		showMessageDialog(activity, title, "", 1, 0);
	}

	public static void shutdownClient(HttpClient client) {
		if (client != null) {
			// After shutdown the client's connections are closed and the client cannot send again.
			client.getConnectionManager().shutdown();
		}
	}

	// ---- navigation ----

	/** The drawer rows, one for each id NavigationDrawerFragment.selectItem handles. */
	public static void refreshLeftMenu() {
		// Cleared first, so calling again does not duplicate rows. The ids are not in display
		// order; each row keeps its own id.
		leftMenuItems.clear();
		addMenuItem(2, R.string.all_jobs, R.drawable.icon_alljobs);
		addMenuItem(8, R.string.match_jobs, R.drawable.icon_matchedjobs);
		addMenuItem(9, R.string.applied_jobs, R.drawable.icon_appliedjobs);
		addMenuItem(3, R.string.saved_jobs, R.drawable.icon_savedjobs);
		addMenuItem(10, R.string.ui_events, 0);
		addMenuItem(4, R.string.ui_scan_qr, 0);
		addMenuItem(5, R.string.login_forgot, 0);
		addMenuItem(6, R.string.login_register, 0);
		addMenuItem(7, R.string.ui_log_out, 0);
	}

	private static void addMenuItem(int id, int label, int icon) {
		DrawerItem item = new DrawerItem();
		// Labels come from appContext, which must be set first, so the menu uses the language of
		// the last screen that set it. Icon 0 means no icon.
		item.init(id, appContext.getString(label), "",
				icon != 0 ? appContext.getResources().getDrawable(icon) : null);
		leftMenuItems.add(item);
	}

	public static void openSplash(Activity activity) {
		activity.startActivity(new Intent(activity, SplashActivity.class));
	}

	public static void openJobs(Activity activity, String typeOfJobs) {
		Intent intent = new Intent(activity, ShowJobs.class);
		intent.putExtra("typeOfJobs", typeOfJobs);
		activity.startActivity(intent);
	}

	public static void openEvents(Activity activity) {
		activity.startActivity(new Intent(activity, ShowEvents.class));
	}

	public static void openQr(Activity activity) {
		activity.startActivity(new Intent(activity, QRActivity.class));
	}

	public static void openLanguageChooser(Activity activity) {
		activity.startActivity(new Intent(activity, LanguageSelectActivity.class));
	}

	/** The about / privacy page of the careers server. */
	public static void openAbout(Activity activity) {
		Intent intent = new Intent(activity, ShowPrivacyWebviewActivity.class);
		// "privacy/" is appended as is, so apiBaseUrl must end with a slash for the path to join
		// correctly.
		intent.putExtra("url", apiBaseUrl + "privacy/");
		activity.startActivity(intent);
	}

	/** Feedback: an empty mail to write. */
	public static void openFeedbackMail(Activity activity) {
		// A mailto with no address leaves the recipient and text to the user; startActivity throws
		// if no app handles it.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
	}

	/** Forgets the stored user and opens the login screen as a new task. */
	public static void logout(Activity activity) {
		// Clears "user_info", which also holds the LinkedIn access token, then resets the profile
		// held in memory.
		customerPrefs.edit().clear().commit();
		userProfile.reset();
		Intent intent = new Intent(activity, LoginActivityMain.class);
		// NEW_TASK together with CLEAR_TASK finishes every screen in the task, so Back cannot
		// return to the signed-in screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/** The server ended the session (code 51): forget the user and start again at the splash. */
	public static void logoutAndRestart(Context context) {
		// Clears only the stored user; unlike logout, the in-memory userProfile is not reset here.
		customerPrefs.edit().clear().commit();
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// NEW_TASK is needed because the context passed in need not be an Activity.
		context.startActivity(intent);
	}
}
