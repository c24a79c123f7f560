/*
 * Runs the signed-in screen of a job app. It either shows a profile header with a five-tab profile
 * pager, or the matched and saved job lists, and it handles the profile photo and CV download. A
 * picked or captured photo goes through BitmapUtils.scaleAndSave and a DialogActivity
 * confirmation, then uploadPhoto sends it as Base64 JSON through ApiRequestTask. downloadCV asks
 * the server for the CV and hands the returned URL to DownloadManager. A LocationBindThread binds
 * LocationService after rebindDelay, and serviceHandler unbinds and schedules a rebind on message
 * 111. Nearly all shared state lives in Navigator statics, and initViews must run before any
 * method that touches the view fields.
 */
package pk.meltatec.shbcareers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import navigationDrawer.NavigationDrawerCallbacks;
import navigationDrawer.NavigationDrawerFragment;
import navigationDrawer.NavigationDrawerListener;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.finja.R;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationDrawerCallbacks,NavigationDrawerListener {

    /** Clears the stored customer data and logs out. */
    public void login_logout(View view)
    {
        // commit() writes synchronously, so the stored customer data is already gone from disk
        // when Navigator.logout runs.
        Navigator.customerPrefs.edit().clear().commit();
        Navigator.logout(this);
    }

    /**
     * Tag used by LocationBindThread when logging an error from its sleep.
     */
    private static String logTag = MainActivity.class.getName();
    /**
     * Created in initViews and registered with the LocationService binder under what 111. It runs
     * on the main thread because it is built there without an explicit Looper.
     */
    private Handler serviceHandler;
    private LocationService locationService;
    /**
     * Milliseconds LocationBindThread sleeps before binding. It starts at 1, so the first bind is
     * near-immediate, and becomes 60000 after the first message 111. It is static, so every
     * instance and thread shares it.
     */
    public static long rebindDelay = 1L;
    LocationService.LocationBinder locationBinder;
    /**
     * Static, so it reflects the binding made by any instance of this activity. onServiceConnected
     * sets it true, and disconnect or unbind sets it false. It gates both the bind thread and
     * every unbindService call.
     */
    private static Boolean serviceBound = false;

    private boolean pendingAnnounce;
    public View profileInfoView;
    /**
     * Holds the last ApiRequestTask started by uploadPhoto or downloadCV, so onDestroy can cancel
     * an unfinished request.
     */
    AsyncTask<?, ?, ?> requestTask;
    public static MultipartEntity multipartBody = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,"~~~",Charset.forName("UTF-8"));
    private TextView nameView;
    private TextView headlineView;
    private TextView locationView;
    private TextView progressPercentView;
    private TextView progressSignView;
    private ProgressWheel progressWheel;
    private ImageView profilePicView;
    private ImageView tab0Image;
    private ImageView tab1Image;
    private ImageView tab2Image;
    private ImageView tab3Image;
    private ImageView tab4Image;

    TextView mainNameView;
    TextView designationView;
    ImageView sidePicView;
    String  photoUrl;
    /**
     * Uri the camera app writes the capture to, set in launchCamera before the intent is sent.
     */
    Uri photoUri;




    /**
     * Id returned by DownloadManager.enqueue for the last CV download.
     */
    long downloadId;
    DownloadManager downloadManager;

    ImageView downloadCvButton;

    RelativeLayout feedsParent;
    RelativeLayout matchedJobsParent;
    RelativeLayout savedJobsParent;

    RelativeLayout profileParent;
    LinearLayout nameContainer;
    /**
     * Holds "profile" once showProfile has switched to the tabs, or "feeds" after the job lists
     * are shown; it starts empty. onResume reads it to decide whether to rebuild the job lists.
     */
    String currentTab = "";
    Integer pageIndex = 0;

    /**
     * Also becomes the CV file name base in handleResponse, so "A B" saves as "A B.pdf".
     * updateProfileHeader only overwrites it with non-empty values, so it keeps the last non-empty
     * name.
     */
    String  name = "";
    String title = "";
    String company = "";
    String headline = "";
    /**
     * File name created in the external storage root for camera captures on API 22 and above.
     */
    protected String photoFileName = "user_picture.jpg";
    static final String [] allowedTags = new String[] {"profile"};

    TextView statusTextView = null;

    /**
     * Started first in onCreate; serviceHandler then replaces it with a new instance each
     * time.
     */
    LocationBindThread bindThread = new LocationBindThread();
    Long pendingCount = null;
    Boolean visibleFlag = true;
    /**
     * city, area and locationText keep their last non-empty values across header refreshes,
     * because updateProfileHeader assigns them only from non-empty profile details.
     */
    private String city="";

    private String area="";
    private String locationText = "";

    /**
     * launchCamera creates a temp output file only while this contains "image".
     */
    protected String mediaType = "image";

    private Toolbar toolbar;

    /**
     * Path of the image most recently picked or captured, read by uploadPhoto. Being static, it
     * outlives this instance within the process, so a recreated activity still finds the path set
     * before the camera opened.
     */
    static String photoPath;

    Handler uiHandler = new Handler();
    private String pendingText = "";


    ArrayList<String> savedIds = new ArrayList<>();
    HashMap<String,Long> savedTimestamps = new HashMap<>();

    ArrayList<String> matchedIds = new ArrayList<>();
    HashMap<String,Long> matchedTimestamps = new HashMap<>();

    /**
     * Holds the adapter of whichever list showJobList built last. The notify-only path of
     * showJobList refreshes this adapter and no other.
     */
    JobListAdapter jobAdapter;
    ListView jobList;

    /**
     * Taken from the "isFrom" extra in onCreate and passed to each TabFragment the pager creates.
     * Every pager rebuild in showProfile or onActivityResult clears it to "".
     */
    private String sourceTag;

    /**
     * Gallery is the positive button. The camera button is added only when the device reports
     * FEATURE_CAMERA, so on a device without a camera only the gallery choice appears.
     */
    public void capturePhoto(View view)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.upload_photo));
        builder.setMessage(getResources().getString(R.string.upload_photo_msg));
        builder.setPositiveButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchGalleryPicker();
            }
        });

        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            builder.setNegativeButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    launchCamera();
                }
            });
        }

        builder.show();
    }

    private boolean busy = false;
    private boolean paused = false;
    protected int feedCount = 0;
    protected int feedIndex = 0;
    /**
     * Opens an image picker with request code Navigator.requestCodePickPhoto; the result is handled
     * in onActivityResult.
     */
    private void launchGalleryPicker() {
        // ACTION_PICK on the external images table returns a content Uri. onActivityResult
        // resolves that Uri to a file path through the DATA column.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("image-data", true);

        // startActivityForResult throws ActivityNotFoundException when no app handles the intent;
        // the resolveActivity check turns that case into a toast.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, Navigator.requestCodePickPhoto);
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.no_application_found_to_select_image),
                    Toast.LENGTH_SHORT
            )
                    .show();
        }
    }

    /**
     * Opens the camera with request code Navigator.requestCodeTakePhoto. Below API 22 the output goes
     * to a new temp file passed as "output". From API 22 on, the target is photoFileName in the
     * external storage root, also kept in photoUri. In both cases photoPath records where the
     * image should be.
     */
    private void launchCamera() {
        // The action string is the platform value of MediaStore.ACTION_IMAGE_CAPTURE.
        Intent intent;
        File file = null;

        intent = new Intent("android.media.action.IMAGE_CAPTURE");

        if(mediaType.contains("image")){
            file =(new TempFileCreator()).create(this, "tempFile").getAbsoluteFile();
            photoPath = file.getAbsolutePath();

        }
        // On API 22 and above the temp file from above is left unused, and both photoPath and
        // photoUri are reset to the fixed file in the external storage root.
        if(Build.VERSION.SDK_INT < 22) {
            photoUri = Uri.fromFile(file);
        } else{

            File mImageFile=new File(Environment.getExternalStorageDirectory(), photoFileName);
            photoPath = mImageFile.getAbsolutePath();
            photoUri = Uri.fromFile(mImageFile);

        }


        // With EXTRA_OUTPUT set, the camera writes the full image to photoUri instead of returning
        // it in the result intent. The camera branch of onActivityResult therefore reads photoPath
        // and ignores data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app access the Uri passed in EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, Navigator.requestCodeTakePhoto);
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.no_application_found_to_capture_image),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Connection used by LocationBindThread and released by serviceHandler and onDestroy. Its
     * callbacks arrive on the main thread.
     */
    private ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("synchronized", "userInfoPrefs - Entering onServiceConnected");
            // Object.notify needs the caller to own the monitor, hence the synchronized block. It
            // wakes at most one thread waiting on Navigator.customerPrefs.
            synchronized (Navigator.customerPrefs) {
                Navigator.customerPrefs.notify();
            }
            Log.e("synchronized", "userInfoPrefs - Exiting onServiceConnected");

            // The binder is kept so onDestroy can unregister serviceHandler before unbinding.
            locationBinder = (LocationService.LocationBinder) service;
            //get service
            locationBinder.registerHandler(serviceHandler, 111);
            locationService = locationBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here. A new bind happens only through a LocationBindThread,
            // which serviceHandler starts on message 111.
            serviceBound = false;
        }
    };

    /**
     * Must run after toolbar is found in initViews. The navigation icon becomes the back arrow,
     * and onOptionsItemSelected turns a tap on it into opening the drawer.
     */
    private void setupToolbar() {
        // Setting the actionbar to the one we defined
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Profile");
    }

    /**
     * Dispatches by request code. Codes 0 to 4 return from the profile tab editors,
     * requestCodePickPhoto from the gallery, requestCodeTakePhoto from the camera, requestCodeConfirmUpload
     * from the upload confirmation dialog and requestCodeConfirmDelete from the delete confirmation. An
     * exception in any branch ends in the picture_error_msg toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Request codes 0 to 4 come back from the profile tabs
        Bitmap bitmap;
        // The cursor is declared outside the try so the finally block can close it even when the
        // gallery branch throws.
        Cursor cursor=null;
        Uri selectedImage=null;
        String filepath = "";
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // The non-short-circuit | evaluates all five comparisons but gives the same result as
            // ||. A return from the tab-2 editor has requestCode 2 and enters this branch.
            if (requestCode == 0 | requestCode == 1 | requestCode == 2 | requestCode == 3 | requestCode == 4 )
            {
                if(resultCode == RESULT_OK)
                {
                    // Removing the pages and setting a fresh adapter makes the tab fragments be
                    // created again, so they show the data just edited.
                    if(Navigator.viewPager != null)
                        Navigator.viewPager.removeAllViews();

                    new ProfilePagerAdapter(getSupportFragmentManager()).fragments.clear();
                    Navigator.viewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));

                    sourceTag = "";
                    // Returns to the tab whose editor produced the result; requestCode 2, for
                    // example, pages to tab 2.
                    Navigator.viewPager.setCurrentItem(requestCode, true);
                }
                // "tab" plus the code names the tab layout id, such as "tab3". Tab status and the
                // header are refreshed even when the editor was cancelled.
                int viewId = getResources().getIdentifier("tab" + requestCode , "id", getPackageName());
                updateTabStatus(viewId, true);
                updateProfileHeader();

            }
            else if (requestCode == Navigator.requestCodePickPhoto) //coming from gallery

            {

                // data is null when the picker closes without a result, which falls through to the
                // image_not_selected toast.
                if (data != null) {
                    selectedImage = data.getData();
                }
                if (selectedImage != null) {
                    // The DATA column of the first row gives the file path. It becomes photoPath,
                    // which uploadPhoto later decodes.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filepath = cursor.getString(columnIndex);



                    photoPath = filepath;
                    bitmap = BitmapFactory.decodeFile(photoPath);


                    BitmapUtils.scaleAndSave(filepath,true,true);

                    Intent intent;
                    intent = new Intent(MainActivity.this,DialogActivity.class);
                    // Any language code other than "en" gets the _ar message.
                    if(Navigator.languageCode.equals("en")) {
                        intent.putExtra("msg", getResources().getString(R.string.upload_picture_msg));
                    }else {
                        intent.putExtra("msg", getResources().getString(R.string.upload_picture_msg_ar));
                    }
                    // DialogActivity returns with requestCodeConfirmUpload. RESULT_OK uploads the photo;
                    // RESULT_CANCELED (0) reloads the current server picture.
                    startActivityForResult(intent, Navigator.requestCodeConfirmUpload);

                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.image_not_selected_msg), Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == Navigator.requestCodeTakePhoto) //coming from camera
            {
                // The captured image is already at photoPath through EXTRA_OUTPUT, so only the
                // result code is checked.
                if (resultCode == RESULT_OK)
                {
                    BitmapUtils.scaleAndSave(photoPath,true,true);

                    Intent intent;
                    intent = new Intent(MainActivity.this,DialogActivity.class);
                    if(Navigator.languageCode.equals("en")) {
                        intent.putExtra("msg", getResources().getString(R.string.upload_picture_msg));
                    }else{
                        intent.putExtra("msg", getResources().getString(R.string.upload_picture_msg_ar));
                    }
                    startActivityForResult(intent, Navigator.requestCodeConfirmUpload);
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.image_not_selected_msg) , Toast.LENGTH_LONG).show();
                }
            }
            else if(requestCode == Navigator.requestCodeConfirmUpload) //coming from dialog
            {
                // Navigator.dataManager.reset() runs before the upload, as it does in downloadCV
                // before its request.
                if(resultCode == RESULT_OK) {
                    if(Navigator.isNetworkAvailable(this)){
                        Navigator.dataManager.reset();
                        uploadPhoto();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
                    }

                }else if(resultCode == RESULT_CANCELED){
                    // The "rounded" tag is set only for a non-empty URL, but loadImage runs in
                    // both cases to put the server picture back in place of the declined one.
                    if(photoUrl != null && !photoUrl.equals("")) {
                        profilePicView.setTag("rounded");
                    }
                    Navigator.loadImage(photoUrl, profilePicView);
                }

            }else if(requestCode == Navigator.requestCodeConfirmDelete){       //Request Code for Delete
                // pendingDelete holds the page and section numbers as strings at 0 and 1. The page
                // number also serves as the request code, so ["2","1"] opens updateProfile in
                // delete mode for page 2, section 1, and its result returns through the 0–4 branch
                // onto tab 2. With an empty list, get(0) throws and the catch shows
                // picture_error_msg.
                if (resultCode == RESULT_OK)
                {
                    Intent intent = new Intent(this, updateProfile.class);
                    if(Navigator.pendingDelete.size() > 0){
                        intent.putExtra("pageNo", Integer.valueOf(Navigator.pendingDelete.get(0)));
                        intent.putExtra("sectionNo", Integer.valueOf(Navigator.pendingDelete.get(1)));
                        intent.putExtra("type", "delete");
                    }

                    startActivityForResult(intent, Integer.valueOf(Navigator.pendingDelete.get(0)));
                }
            }
        }
        catch( Exception e )
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picture_error_msg), Toast.LENGTH_LONG).show();
        }
        finally
        {
            // Closes the cursor opened by the gallery branch whether or not that branch threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A new intent for an existing instance resets Navigator.appContext and the locale, then
     * re-inflates every view through initViews. sourceTag is not re-read from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Navigator.appContext = this;
        Navigator.setLocale(getApplicationContext(), Navigator.languageCode);
        initViews();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // No session key means no signed-in user. The splash opens and this instance finishes
        // before any view is set up; finishing inside onCreate skips onStart and onResume.
        if(Navigator.sessionKey == null){
            Navigator.openSplash(this);
            finish();
        }else{

            if(getIntent().getStringExtra("isFrom") != null){
                sourceTag = getIntent().getStringExtra("isFrom");
            }else{
                sourceTag = "";
            }
            Navigator.setLocale(getApplicationContext(), Navigator.languageCode);
            initViews();
            // A Thread can be started only once. This starts the instance created with the field,
            // and serviceHandler later replaces it instead of restarting it.
            bindThread.start();
        }
    }

    /**
     * Called from onCreate and onNewIntent. Each call re-inflates the layout chosen by language
     * ("en" or any other code for _ar) and reassigns every view field, so references taken before
     * the call point at the old hierarchy. It also rebuilds serviceHandler and opens the profile
     * tabs.
     */
    void initViews(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(Navigator.languageCode.equals("en")) {
            setContentView(R.layout.main_view);
        }else{
            setContentView(R.layout.main_view_ar);
        }

        View toolbarContainer = findViewById(R.id.toolbar_animate);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setupToolbar();

        // setUp needs the drawer layout and the toolbar already configured by setupToolbar; init
        // follows it.
        drawer = (DrawerLayout)findViewById(R.id.drawer);
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);

        drawerFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar, R.id.fragment_place);
        drawerFragment.init();

        profileInfoView = findViewById(R.id.profile_info_parent_view);
        nameView = (TextView) findViewById(R.id.nameTV);
        headlineView = (TextView)findViewById(R.id.headlineTV);
        locationView = (TextView) findViewById(R.id.locationTV);
        progressPercentView=(TextView) findViewById(R.id.progressPercent);
        progressSignView=(TextView) findViewById(R.id.progressPercentSign);
        progressWheel=(ProgressWheel)findViewById(R.id.progress_wheel);
        profilePicView=(ImageView) findViewById(R.id.profile_pic);
        tab0Image = (ImageView) findViewById(R.id.tab0_image);
        tab1Image = (ImageView) findViewById(R.id.tab1_image);
        tab2Image = (ImageView) findViewById(R.id.tab2_image);
        tab3Image = (ImageView) findViewById(R.id.tab3_image);
        tab4Image = (ImageView) findViewById(R.id.tab4_image);




        boolean linkDisabled = true;
        photoUrl = "";

        mainNameView=(TextView)findViewById(R.id.main_name);
        designationView=(TextView)findViewById(R.id.designation);
        sidePicView=(ImageView) findViewById(R.id.profilePic);

        // Overwrites the empty default with the server picture URL from the profile details.
        photoUrl = Navigator.userProfile.getDetails().getPictureUrl();

        // updateProfileHeader already loads the picture. The second load here happens only for a
        // non-empty URL, after the view is tagged "rounded".
        updateProfileHeader();
        if(photoUrl != null && !photoUrl.equals("")) {
            profilePicView.setTag("rounded");
            Navigator.loadImage(photoUrl, profilePicView);
        }

        Navigator.appContext = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("pk.chalo", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        Log.e("synchronized", "userInfoPrefs - onCreate MainActivity");
        // Message 111 comes through the handler registered in onServiceConnected. When bound, the
        // service is unbound and a new LocationBindThread starts with rebindDelay set to 60000 ms.
        // The service is then bound again about a minute later, provided it is still unbound and
        // the network is available.
        serviceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 111:
                        if (serviceBound && locationConnection != null) {
                            unbindService(locationConnection);
                            serviceBound = false;
                            // 1000*60*1 = 60000 ms, one minute.
                            rebindDelay = 1000*60*1;
                            if(bindThread.isAlive()){
                                bindThread.interrupt();
                            }
                            // A finished or interrupted Thread cannot be started again, so a new
                            // one is created for each rebind.
                            bindThread = new LocationBindThread();
                            bindThread.start();
                        }
                        break;
                }
            }
        };

        Log.e("synchronized", "locationPrefs - onCreate MainActivity");
        boolean isIsb = false;
        boolean isRwp = false;
        // notifyAll needs the locationPrefs monitor, which this block holds while reading
        // CurrentCity. It wakes every thread waiting on that object.
        synchronized (Navigator.locationPrefs)
        {
            String currentCity = Navigator.locationPrefs.getString("CurrentCity", "");
            Navigator.locationPrefs.notifyAll();
            isIsb = currentCity.contains("Islamabad");
            isRwp = currentCity.contains("Rawalpindi");
        }
        if (isIsb | isRwp )
        {
        }

        // Obtain the shared Tracker instance.
        Navigator application = (Navigator) getApplication();
        // The cast holds only while Navigator is the Application class; the returned tracker is
        // not kept.
        application.getTracker(Navigator.TrackerType.APP_TRACKER);

        nameContainer = (LinearLayout) findViewById(R.id.nameContainer);
        // Tapping the name area switches from the job lists back to the profile tabs.
        nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfile();
            }
        });

        feedsParent = (RelativeLayout) findViewById(R.id.feedsParent);
        profileParent = (RelativeLayout) findViewById(R.id.profileParent);

        // The matched and saved containers are searched inside feedsParent, not the whole window.
        matchedJobsParent = (RelativeLayout) feedsParent.findViewById(R.id.matchedjobs);
        savedJobsParent = (RelativeLayout) feedsParent.findViewById(R.id.savedjobs);

        if (Navigator.userProfile.getMatchedJobs().size() >= 0 || currentTab.equals("profile")) {
            showProfile();
        }

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Disabled by downloadFile while a download runs and re-enabled by downloadReceiver.
        downloadCvButton = (ImageView) findViewById(R.id.downloadCV);

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public void onDrawerOpened() {

    }

    /**
     * onPreExecute shows the wait dialog on the main thread, doInBackground sends the request
     * through ApiClient, and onPostExecute passes the result to handleResponse. uploadPhoto and
     * downloadCV store each instance in Navigator.currentLoadTask, so the dialog's cancel listener
     * can reach it.
     */
    protected class ApiRequestTask extends AsyncTask<Navigator.ApiRequest, Object, ApiResponse> {

        /**
         * Fallback result with resultCode RESULT_CANCELED, returned when sending throws.
         */
        public ApiResponse response;

        @Override
        protected ApiResponse doInBackground(Navigator.ApiRequest... params) {
            return sendRequest(params);
        }
        @Override
        protected void onPostExecute(ApiResponse result) {
            handleResponse(result);
        }

        /**
         * Only params[0] is sent. Every exception type ends here silently, and the fallback
         * response is returned in its place.
         */
        protected ApiResponse sendRequest(Navigator.ApiRequest... params)
        {
            try
            {
                response = new ApiResponse(MainActivity.this);
                response.resultCode = RESULT_CANCELED;
                return new ApiClient().sendRequest(params[0].method, params[0].route, params[0].params, params[0].json);
            }
            catch(ParseException e)
            {
            }
            catch(SocketTimeoutException te)
            {
            }
            catch (UnknownHostException ue)
            {
            }
            catch(IOException e)
            {
            }
            catch (Exception e)
            {
            }

            return response;
        }

        /**
         * Dismisses the wait dialog, then dispatches on apiResponse.apiName. "download" starts the
         * CV file download, "profile" shows the profile tabs, "addPhoto" refreshes the picture
         * URL, and any other message shows server_unreachable. A null response does nothing after
         * the dialog is dismissed.
         */
        protected void handleResponse(ApiResponse apiResponse)
        {
            // Dismisses in a loop until isShowing reports false, so the dialog is closed before
            // any toast or screen change.
            while (Navigator.waitDialog.isShowing()) {
                Navigator.waitDialog.dismiss();
            }

            if(apiResponse != null) {
                if(apiResponse.apiName.equals("download")){
                    // Only resultCode 11 from ApiClient leads on to the download.
                    if (apiResponse.resultCode == 11) {
                        Toast.makeText(getApplicationContext(), apiResponse.extraMessage, Toast.LENGTH_LONG).show();
                        // Navigator.cvFileUrl is used as the download URL, and the file is
                        // saved as name + ".pdf". An empty value skips the download after the
                        // toast.
                        if(!Navigator.cvFileUrl.equals("")) {
                            downloadFile(Navigator.cvFileUrl, name + ".pdf", false);
                        }
                    }
                }else if(apiResponse.apiName.equals("profile")) {
                    if (apiResponse.resultCode == 11) {
                        if(Navigator.userProfile.getNavigationItems().size() > 0){
                            showProfile();
                        }
                    }

                } else if(apiResponse.apiName.equals("addPhoto")){
                    Toast.makeText(getApplicationContext(), apiResponse.extraMessage, Toast.LENGTH_LONG).show();
                    if (apiResponse.resultCode == 11) {
                        // The completion value is recomputed and photoUrl re-read from
                        // Navigator.userProfile after a successful upload.
                        Navigator.userProfile.setProfileCompletion(Navigator.computeProfileCompletion());
                        photoUrl = Navigator.userProfile.getDetails().getPictureUrl();


                        if(photoUrl != null && !photoUrl.equals("")){
                            // Any receiver registered for the "updateProfile" action gets the new
                            // picture URL in the "photoUrl" extra.
                            Intent intent = new Intent("updateProfile");
                            intent.putExtra("photoUrl",photoUrl);
                            sendBroadcast(intent);

                        }
                    }
                } else{
                    Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(apiResponse);

        }

        /**
         * Runs on the main thread after cancel(true) from the dialog listener or onDestroy. The
         * shared Navigator.httpClient is shut down, and the activity finishes when
         * Navigator.jobListCache is empty.
         */
        @Override protected void onCancelled() {
            Navigator.shutdownClient(Navigator.httpClient);

            if(Navigator.jobListCache.size() == 0){
                finish();
            }
            super.onCancelled();
        }

        @Override protected void onPreExecute() {
            // The listener reads Navigator.currentLoadTask when the dialog is cancelled. By then
            // execute has returned and the field holds this task; onPreExecute itself runs inside
            // execute, before that assignment.
            Navigator.showWaitDialog(MainActivity.this, "");
            Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                    Navigator.currentLoadTask.cancel(true);
                    // Navigator.lastRequestRoute holds the URI of the last request started here; it is
                    // set just before execute. When the cancelled request was the photo upload,
                    // the previous server picture is loaded back into profilePicView.
                    if(Navigator.lastRequestRoute.equals(Navigator.appContext.getResources().getString(R.string.rest_photo))){
                        if(photoUrl != null && !photoUrl.equals("")) {
                            profilePicView.setTag("rounded");
                        }
                        Navigator.loadImage(photoUrl, profilePicView);
                    }
                }
            });
            super.onPreExecute();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Does nothing visible unless navigation items exist. In that case it switches to the profile
     * panel, marks tab 0 without paging, rebuilds the pager from the current layout and keeps tab
     * highlights in step with swipes. Navigator.computeProfileCompletion runs in either case, and
     * its return value is dropped.
     */
    void showProfile(){
        if (Navigator.userProfile.getNavigationItems().size() > 0) {
            currentTab = "profile";
            feedsParent.setVisibility(View.GONE);
            profileParent.setVisibility(View.VISIBLE);
            int viewId = getResources().getIdentifier("tab" + 0 , "id", getPackageName());
            RelativeLayout parentView = (RelativeLayout)findViewById(viewId);
            updateTabStatus(parentView.getId(), false);

            // The old pager, which may belong to a layout initViews has since replaced, is emptied
            // before Navigator.viewPager points at the pager in the current layout.
            if (Navigator.viewPager != null) {
                Navigator.viewPager.removeAllViews();
            }
            Navigator.viewPager = (ViewPager) findViewById(R.id.viewPager);
            Navigator.viewPager.removeAllViews();
            Navigator.viewPager.invalidate();
            Navigator.viewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));
            // Five pages with an offscreen limit of 5 cover all four neighbours of any page, so no
            // tab fragment is destroyed while swiping.
            Navigator.viewPager.setOffscreenPageLimit(5);

            sourceTag = "";

            // Attach the viewPagerListener to watch for page changes
            Navigator.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Page position N maps to layout "tabN". selectPage is false because the pager
                    // is already on that page; true would call setCurrentItem again from inside
                    // its own listener.
                    int viewId = getResources().getIdentifier("tab" + position, "id", getPackageName());
                    RelativeLayout parentView = (RelativeLayout) findViewById(viewId);
                    updateTabStatus(parentView.getId(), false);
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int position) {}

            });
        }
        Navigator.computeProfileCompletion();
    }

    /**
     * Fills the list named by list_type, "matched" or "saved". A new adapter is built when
     * Navigator.listState.status is 0; otherwise the existing adapter is told its data changed.
     */
    void showJobList(String list_type, ArrayList<JobItem> list_data)
    {
        int jobRowHeight;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View defaultRow = inflater.inflate(R.layout.showjobs_listitem, null);
        jobRowHeight = defaultRow.getMeasuredHeight();
        Navigator.dpToPx(55);
        // Status 0 builds a new adapter and listeners. Any other status only notifies the existing
        // adapter of data changes.
        if(Navigator.listState.status == 0)
        {
            jobAdapter = new JobListAdapter(this, list_data);

            // A list_type other than "matched" or "saved" leaves jobList as it was from the
            // previous call.
            if(list_type.equals("matched")){
                jobList = (ListView)findViewById(R.id.matchedJobsList);
            }else if(list_type.equals("saved")){
                jobList = (ListView)findViewById(R.id.savedJobsList);
            }

            if(jobList != null){
                Navigator.setListViewHeight(jobList, 10.0);
            }

            jobList.clearChoices();
            jobList.setSelected(true);
            jobList.setAdapter(jobAdapter);

            // Navigator.appContext is pointed back at this activity before ShowJobDetails can be
            // opened from a row.
            Navigator.appContext = this;

            jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int selectedIndex, long l) {

                    ArrayList<JobItem> list_data = new ArrayList<>();
                    String typeOfJobs = "";
                    // Clicked rows are looked up in UserData.matchedJobs (matched) or
                    // UserData.jobItems (saved) by list id. Those lists must therefore match what the
                    // adapter shows, index for index.
                    if(adapterView.getId() == R.id.matchedJobsList){
                        list_data = UserData.matchedJobs;
                        typeOfJobs = "matchedJobs";
                    }else if(adapterView.getId() == R.id.savedJobsList){
                        list_data = UserData.jobItems;
                        typeOfJobs = "savedJobs";
                    }

                    // ShowJobDetails receives the job id in the "jid" extra, and the row and job
                    // are also left in Navigator.selectedRow and Navigator.selectedJob.
                    Navigator.selectedRow = selectedIndex;
                    Navigator.selectedJob = list_data.get(selectedIndex);

                    Intent intent = new Intent(MainActivity.this, ShowJobDetails.class);
                    intent.putExtra("typeOfJobs",typeOfJobs);
                    intent.putExtra("jid", list_data.get(selectedIndex).getJobId());
                    startActivity(intent);
                }
            });

            jobList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    ArrayList<JobItem> list_data = new ArrayList<>();
                    if(view.getId() == R.id.matchedJobsList){
                        list_data = UserData.matchedJobs;
                    }else if(view.getId() == R.id.savedJobsList){
                        list_data = UserData.jobItems;
                    }

                    if(view.getLastVisiblePosition() == view.getCount() - 1 && !Navigator.loadingNextPage
                            && list_data.size() < Navigator.dataManager.totalCount) {
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Each scroll callback clears Navigator.loadingNextPage.
                    Navigator.loadingNextPage = false;
                }

            });
        }
        else
        {
            if(jobAdapter != null){
                jobAdapter.notifyDataSetChanged();

            }
        }

        // Posting waits until the list has laid out, then reselects the first visible row so the
        // list stays at its scroll position.
        jobList.post(new Runnable(){
            public void run()
            {
                jobList.setSelection(jobList.getFirstVisiblePosition());
            }
        });

        // Closes the wait dialog left open by the request that loaded the jobs, looping until it
        // reports not showing.
        if (Navigator.waitDialog != null) {
            while (Navigator.waitDialog.isShowing()) {
                Navigator.waitDialog.dismiss();
            }
        }

    }


    /**
     * Sleeps rebindDelay ms, then binds LocationService only when nothing is bound and the network
     * is available. The first thread binds after 1 ms; threads started by serviceHandler bind
     * after 60000 ms.
     */
    public class LocationBindThread extends Thread{

        @Override
        public void run() {
            try {
                // An interrupt ends the sleep early; the exception is logged and the bind check
                // still runs.
                sleep(rebindDelay);
            }catch (Exception e){
                Log.e(logTag, e.getMessage());
            }

            if(!serviceBound && Navigator.isNetworkAvailable(MainActivity.this)) {
                try {
                    Intent locationService = new Intent(MainActivity.this, LocationService.class);
                    // BIND_AUTO_CREATE creates the service if it is not running. Any exception
                    // from bindService is swallowed, leaving serviceBound false.
                    bindService(locationService, locationConnection, Context.BIND_AUTO_CREATE);
                }catch (Exception e){

                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // From the profile panel with matched jobs, Back returns to the job lists. Otherwise it
        // shows the exit confirmation.
        if(profileParent.isShown() && Navigator.userProfile.getMatchedJobs().size() > 0){
            currentTab = "feeds";
            feedsParent.setVisibility(View.VISIBLE);
            profileParent.setVisibility(View.GONE);
            if (Navigator.userProfile.getMatchedJobs().size() > 0) {
                showJobList("matched", Navigator.userProfile.getMatchedJobs());
                // The saved list is shown only when saved jobs exist; otherwise its container is
                // hidden.
                if(Navigator.userProfile.getJobItems().size() > 0){
                    savedJobsParent.setVisibility(View.VISIBLE);
                    showJobList("saved", Navigator.userProfile.getJobItems());
                }else{
                    savedJobsParent.setVisibility(View.GONE);
                }

            }
        }else{
            Navigator.showMessageDialog(MainActivity.this, "", getResources().getString(R.string.exit_message), 2, 1);
        }
    }

    @Override
    public void onResume()
    {
        // The framework raises SuperNotCalledException if super.onResume is skipped, so both
        // branches call it.
        if(Navigator.sessionKey == null){
            Navigator.openSplash(this);
            finish();
            super.onResume();
        }else {
            // currentTab is "profile" after showProfile switched to the tabs, so resuming keeps
            // the tabs. After onBackPressed set it to "feeds", the job lists are rebuilt here.
            if (Navigator.userProfile.getMatchedJobs().size() > 0 && !currentTab.equals("profile")) {
                currentTab = "feeds";
                feedsParent.setVisibility(View.VISIBLE);
                profileParent.setVisibility(View.GONE);
                showJobList("matched", Navigator.userProfile.getMatchedJobs());

                if(Navigator.userProfile.getJobItems().size() > 0){
                    savedJobsParent.setVisibility(View.VISIBLE);
                    showJobList("saved", Navigator.userProfile.getJobItems());
                }else{
                    savedJobsParent.setVisibility(View.GONE);
                }

                // Scrolls the feed back to the top after the lists are refilled.
                ScrollView scrollView = (ScrollView) findViewById(R.id.feedsScrollView);
                scrollView.fullScroll(View.FOCUS_UP);
            }

            Navigator.getScreenSize(this);
            super.onResume();


        }
    }

    DrawerLayout drawer;

    /**
     * Keeps a reference to the caller's list, so changes to that list show after
     * notifyDataSetChanged. Rows are inflated by language and reuse a JobViewHolder.
     */
    public class JobListAdapter extends BaseAdapter {
        public ArrayList<JobItem> jobs = new ArrayList<JobItem>();
        private LayoutInflater inflater;

        public JobListAdapter(Context context, ArrayList<JobItem> list) {
            inflater = LayoutInflater.from(context);
            jobs = list;
        }

        @Override
        public int getCount() {
            return jobs.size();
        }

        @Override
        public Object getItem(int position) {
            return jobs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position in showJobList.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JobViewHolder holder;

            // A new row is inflated only when no recycled view is offered; recycled rows carry
            // their holder in the view tag.
            if (convertView == null) {
                if(Navigator.languageCode.equals("en")) {
                    convertView = inflater.inflate(R.layout.showjobs_listitem, null);
                }else{
                    convertView = inflater.inflate(R.layout.showjobs_listitem_ar, null);
                }
                 holder = new JobViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.jobTitle);
                holder.cityView = (TextView) convertView.findViewById(R.id.jobCity);
                holder.statusView = (TextView) convertView.findViewById(R.id.jobStatus);

                convertView.setTag(holder);
            } else {
                holder = (JobViewHolder) convertView.getTag();
            }

            JobItem currentJob = this.jobs.get(position);

            holder.titleView.setText(currentJob.getTitle());
            holder.cityView.setText(currentJob.getCity());

            // A job counts as applied when its id appears in
            // Navigator.userProfile.getAppliedJobIds().
            int index = Navigator.userProfile.getAppliedJobIds().indexOf(currentJob.getJobId());
            if(index != -1){

                holder.statusView.setVisibility(View.VISIBLE);
                String Applied = getResources().getString(R.string.Applied);

                holder.statusView.setVisibility(View.VISIBLE);
                if(Navigator.languageCode.equals("en")) {
                holder.statusView.setText("| " + Applied);
                }else if(Navigator.languageCode.equals("ar")){
                holder.statusView.setText("| " + Applied);
                }

        }else{
            // A recycled view may come from an applied row, so the status must be hidden
            // explicitly.
            holder.statusView.setVisibility(View.GONE);
        }


            return convertView;
    }
    class JobViewHolder {
        TextView titleView;
        TextView cityView;
        TextView statusView;
    }

}


    private NavigationDrawerFragment drawerFragment;


    /**
     * Each detail field is copied only when it is non-null and non-empty, then the header text is
     * composed. Title "Analyst" with company "ABC" gives "Analyst at ABC", and a title alone gives
     * "Analyst". Area "North" with city "X" gives "North , X". Nothing happens when getDetails()
     * returns null.
     */
    void updateProfileHeader()
    {
        mainNameView=(TextView)findViewById(R.id.main_name);
        designationView=(TextView)findViewById(R.id.designation);
        if(Navigator.userProfile.getDetails() != null) {
            if (Navigator.userProfile.getDetails().getPhone() != null && !Navigator.userProfile.getDetails().getPhone().equals("")) {
                String phone=Navigator.userProfile.getDetails().getPhone();

            }
            if (Navigator.userProfile.getDetails().getRating() != null && !Navigator.userProfile.getDetails().getRating().equals("")) {
                String rating = Navigator.userProfile.getDetails().getRating();

            }
            if (Navigator.userProfile.getDetails().getName() != null && !Navigator.userProfile.getDetails().getName().equals("")) {
                name = Navigator.userProfile.getDetails().getName();
            }
            if (Navigator.userProfile.getDetails().getJobTitle() != null && !Navigator. userProfile.getDetails().getJobTitle().equals("")) {
                title = Navigator.userProfile.getDetails().getJobTitle();
            }
            if (Navigator.userProfile.getDetails().getCompany() != null && !Navigator.userProfile.getDetails().getCompany().equals("")) {
                company = Navigator.userProfile.getDetails().getCompany();
            }
            if (Navigator.userProfile.getDetails().getCity() != null && !Navigator.userProfile.getDetails().getCity().equals("")) {
                city = Navigator.userProfile.getDetails().getCity();
            }
            if (Navigator.userProfile.getDetails().getRegion() != null && !Navigator.userProfile.getDetails().getRegion().equals("")) {
                area = Navigator.userProfile.getDetails().getRegion();
            }
            // When title and company are both empty, headline keeps its earlier value (initially
            // ""), so the headline view hides only if it was never set.
            if (title != null && !title.equalsIgnoreCase("") && (company != null && !company.equalsIgnoreCase(""))) {
                headline = title + " at " + company;
            } else if (title != null && !title.equalsIgnoreCase("")) {
                headline = title;
            } else if (company != null && !company.equalsIgnoreCase("")) {
                headline = company;
            }
            if (area != null && !area.equalsIgnoreCase("") && city != null && !city.equalsIgnoreCase("")) {
                locationText = area + " , " + city;
            } else if (area != null && !area.equalsIgnoreCase("")) {
                locationText = area;
            } else if (city != null && !city.equalsIgnoreCase("")) {
                locationText = city;

            }

            nameView.setText(name);
            if (headline != null && !headline.equalsIgnoreCase("")) {
                headlineView.setText(headline);
                headlineView.setVisibility(View.VISIBLE);
            } else {
                headlineView.setVisibility(View.GONE);
            }
            if (locationText != null && !locationText.equalsIgnoreCase("")) {
                locationView.setText(locationText);
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }
            // The picture is reloaded without changing the view's tag.
            Navigator.loadImage(Navigator.userProfile.getDetails().getPictureUrl(), profilePicView);

        }
    }


    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

    }
    /**
     * Toggles Navigator.defaultViewType between "edit" and "view", then rebuilds the pager so
     * every tab is created again in the new mode. It needs Navigator.viewPager to have been set by
     * showProfile.
     */
    public void editProfile(View view){
        if (Navigator.defaultViewType.equals("edit")) {
            Navigator.defaultViewType = "view";
        } else {
            Navigator.defaultViewType = "edit";
        }

        Navigator.viewPager.removeAllViews();
        Navigator.viewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));

    }

    /**
     * Unregisters the receiver registered in onStart and ends the analytics activity session begun
     * there.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    protected  void onStart(){
        super.onStart();

        if(Navigator.sessionKey == null){
            Navigator.openSplash(this);
            finish();
        }else {
            if (downloadReceiver != null) {
                // Fires for completed DownloadManager downloads; the receiver does not compare the
                // broadcast's id with downloadId.
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }


    }

    /**
     * Supplies the five profile tabs to the pager. Each page is a TabFragment built from its
     * position and the current sourceTag.
     */
    private class ProfilePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        ArrayList<TabFragment> fragments = new ArrayList<>();

        public ProfilePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    fragments.add(TabFragment.newInstance(position, "frag0", sourceTag));
                case 1:
                    fragments.add(TabFragment.newInstance(position, "frag1", sourceTag));
                case 2:
                    fragments.add(TabFragment.newInstance(position, "frag2", sourceTag));
                case 3:
                    fragments.add(TabFragment.newInstance(position, "frag3", sourceTag));
                case 4:
                    fragments.add(TabFragment.newInstance(position, "frag4", sourceTag));
            }
            // The returned fragment gets the page position and sourceTag, with "frag0" as its tag
            // argument for every page.
            return TabFragment.newInstance(position, "frag0", sourceTag);
        }

        @Override
        public int getCount() {
            // Five pages match layouts tab0 to tab4 and the five iterations of updateTabStatus.
            return 5;
        }
    }

    /**
     * Pages the pager to the tapped tab, then gives that tab its "_2" icon and the others their
     * plain icons. The view tag must be "tab0" to "tab4"; any other tag leaves the icons
     * unchanged.
     */
    public void tabClick(View view){
        updateTabStatus(view.getId(), true);
        if(String.valueOf(view.getTag()).equals("tab0")){
            tab0Image.setImageResource(R.drawable.personal_2);
            tab1Image.setImageResource(R.drawable.education);
            tab2Image.setImageResource(R.drawable.experience);
            tab3Image.setImageResource(R.drawable.skills);
            tab4Image.setImageResource(R.drawable.language);
        }else if(String.valueOf(view.getTag()).equals("tab1")){
            tab0Image.setImageResource(R.drawable.personal);
            tab1Image.setImageResource(R.drawable.education_2);
            tab2Image.setImageResource(R.drawable.experience);
            tab3Image.setImageResource(R.drawable.skills);
            tab4Image.setImageResource(R.drawable.language);
        }else if(String.valueOf(view.getTag()).equals("tab2")){
            tab0Image.setImageResource(R.drawable.personal);
            tab1Image.setImageResource(R.drawable.education);
            tab2Image.setImageResource(R.drawable.experience_2);
            tab3Image.setImageResource(R.drawable.skills);
            tab4Image.setImageResource(R.drawable.language);
        }else if(String.valueOf(view.getTag()).equals("tab3")){
            tab0Image.setImageResource(R.drawable.personal);
            tab1Image.setImageResource(R.drawable.education);
            tab2Image.setImageResource(R.drawable.experience);
            tab3Image.setImageResource(R.drawable.skills_2);
            tab4Image.setImageResource(R.drawable.language);
        }else if(String.valueOf(view.getTag()).equals("tab4")){
            tab0Image.setImageResource(R.drawable.personal);
            tab1Image.setImageResource(R.drawable.education);
            tab2Image.setImageResource(R.drawable.experience);
            tab3Image.setImageResource(R.drawable.skills);
            tab4Image.setImageResource(R.drawable.language_2);
        }

    }
    /**
     * The two added items are recognised by title in onOptionsItemSelected, so renaming one means
     * changing both places.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // setup your custom icon in action-bar here
        MenuItem menuItem = menu.add("Search");
        menuItem.setIcon(R.drawable.search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menuItem = menu.add("CV Download");
        menuItem.setIcon(R.drawable.download_pdf);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        // The home item is the toolbar's navigation icon; it opens the drawer from the start edge.
        if (item != null && item.getItemId() == android.R.id.home) {
            drawer.openDrawer(Gravity.START);

            result = true;
        }else{
            // Items are matched by title text: "Search" opens SearchActivity and "CV Download"
            // starts downloadCV.
            if(item.getTitle().equals("Search")){
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }else if(item.getTitle().equals("CV Download")){
                downloadCV(null);
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * For each of the five tabs, decides "complete" or "pending", hides the separator and sets the
     * background and status icon. It pages the pager to the tab matching viewId when selectPage is
     * true. It needs at least five navigation items, and at least one section in items 3 and 4.
     */
    void updateTabStatus(Integer viewId, Boolean selectPage){
        String notification = "pending";
        Navigator.FormGroup formList;
        for(Integer i = 0; i < 5; i++){
            formList = Navigator.userProfile.getNavigationItems().get(i);
            // Tab 0 follows Navigator.isProfileComplete(). Tabs 1 and 2 are complete when they
            // have sections and are not blank forms. Tab 3 is complete when its first section has skills,
            // and tab 4 when its first section has languages.
            if(i == 0){
                if(Navigator.isProfileComplete()){
                    notification = "complete";
                }else{
                    notification = "pending";
                }
            }else if(i == 1 | i == 2){
                notification = "pending";
                if(formList.sections.size() > 0 && formList.blankForm == false){
                    notification = "complete";
                }
            }else if(i == 3){
                if(formList.sections.get(0).getSkills().size() > 0) {
                    notification = "complete";
                }else{
                    notification = "pending";
                }
            }else if(i == 4){
                if(formList.sections.get(0).getLanguages().size() > 0) {
                    notification = "complete";
                }else{
                    notification = "pending";
                }
            }



            // Views are found by name: "tabN", "tabN_status", "tabN_seperator" and
            // "tabN_indicator". getIdentifier returns 0 for a missing name, and findViewById(0)
            // finds nothing.
            RelativeLayout tabLayout = (RelativeLayout)findViewById(getResources().getIdentifier("tab" + i, "id", getPackageName()));
            ImageView tab_status = (ImageView)findViewById(getResources().getIdentifier("tab" + i + "_status" , "id", getPackageName()));
            ImageView separator = (ImageView)findViewById(getResources().getIdentifier("tab" + i + "_seperator", "id", getPackageName()));
            View indicator = findViewById(getResources().getIdentifier("tab" + i + "_indicator", "id", getPackageName()));



            separator.setVisibility(View.GONE);


            // Only the tab whose layout id equals viewId moves the pager, and only when selectPage
            // is true.
            if(tabLayout.getId() == viewId){
                if(selectPage){
                    Navigator.viewPager.setCurrentItem(i, true);
                }
                tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
                if(notification.equals("pending")){
                    tab_status.setImageResource(R.drawable.unselected_pending);
                }else{
                    tab_status.setImageResource(R.drawable.unselected_done);
                }

            }else{
                tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
                if(notification.equals("pending")){
                    tab_status.setImageResource(R.drawable.unselected_pending);
                }else{
                    tab_status.setImageResource(R.drawable.unselected_done);
                }
            }
        }
    }
    /**
     * The handler is unregistered before unbinding so the service no longer posts to this
     * instance. Cancelling requestTask triggers ApiRequestTask.onCancelled, which shuts down the
     * shared HTTP client.
     */
    @Override
    protected void onDestroy(){
        if (serviceBound && locationConnection != null) {
            locationBinder.unregisterHandler(serviceHandler);
            unbindService(locationConnection);
            serviceBound = false;

        }

        if(requestTask != null){
            requestTask.cancel(true);

        }

        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pendingAnnounce", pendingAnnounce);
    }

    /**
     * Sends the image at photoPath as a JPEG at quality 70, Base64-encoded in the JSON "photo"
     * field with user_id, in a PUT to rest_photo. appKey, appId, lang and user_id go as name-value
     * pairs. An empty photoPath sends JSON without a photo, and any exception before execute shows
     * server_unreachable.
     */
    public void uploadPhoto(){

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
        params.add(new BasicNameValuePair("appId", Navigator.siteId));
        params.add(new BasicNameValuePair("lang",Navigator.languageCode));

        String uri = Navigator.appContext.getResources().getString(R.string.rest_photo);

        params.add(new BasicNameValuePair("user_id", Navigator.userProfile.getUserId()));
        JSONObject json = new JSONObject();
        try {

            if (!photoPath.equals("")) {
                Bitmap bm = BitmapFactory.decodeFile(photoPath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                byte[] byteArrayImage = byteArrayOutputStream.toByteArray();

                // Base64.DEFAULT inserts line breaks in the output, which travel inside the JSON
                // string.
                String encodedImg = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                json.put("photo", encodedImg);

                json.put("user_id", Navigator.userProfile.getUserId());

            }
            Navigator.ApiRequest request = new Navigator.ApiRequest();
            request.method = "PUT";
            request.route = uri;
            request.params = params;
            request.json = json;

            // Set before execute so the wait dialog's cancel listener can tell that this upload
            // was cancelled and restore the server picture.
            Navigator.lastRequestRoute = uri;
            Navigator.currentLoadTask = requestTask = new ApiRequestTask().execute(request);

        } catch (Exception e) {

            Toast.makeText(Navigator.appContext, R.string.server_unreachable, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * GET to rest_downloadprofile with the same name-value pairs as the upload and no body. The
     * view argument is unused, so the menu passes null. A response named "download" with result 11
     * leads to downloadFile.
     */
    public void downloadCV(View view) {

        if (Navigator.isNetworkAvailable(this)) {

            Navigator.dataManager.reset();

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
            params.add(new BasicNameValuePair("appId", Navigator.siteId));
            params.add(new BasicNameValuePair("lang", Navigator.languageCode));

            String uri = getResources().getString(R.string.rest_downloadprofile);
            params.add(new BasicNameValuePair("user_id", Navigator.userProfile.getUserId()));
            try {
                Navigator.ApiRequest request = new Navigator.ApiRequest();
                request.method = "GET";
                request.route = uri;
                request.params = params;
                request.json = null;

                Navigator.lastRequestRoute = uri;
                Navigator.currentLoadTask = requestTask = new ApiRequestTask().execute(request);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs for each completed-download broadcast while registered between onStart and onStop. It
     * re-enables the CV button and shows cv_downloaded.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloadCvButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cv_downloaded), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Downloads a file at {@param url} and name {@param fileName} using {@link DownloadManager} and shows a notification.
     */



    public void downloadFile(String url, String fileName, boolean cvType) {
        // The request is titled with the app name and saved under the public Downloads directory
        // as fileName. On Honeycomb and later it is made visible to the media scanner and shows a
        // notification until completion. The button is disabled until downloadReceiver hears a
        // completed download.
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setVisibleInDownloadsUi(false);
        // enqueue returns immediately with an id; the transfer itself runs in DownloadManager.
        downloadId = downloadManager.enqueue(request);
        downloadCvButton.setEnabled(false);


    }

}
