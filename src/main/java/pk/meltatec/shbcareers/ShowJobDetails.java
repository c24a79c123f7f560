/*
 * Shows one job's details and lets the user save, unsave, apply for or share it. onCreate reads
 * the job id from the "jid" extra and calls requestJobAction("jobDetails"). Every server call goes
 * through requestJobAction, which builds an ApiRequest and runs it on JobDetailsTask. handleResult
 * then branches on the response apiName. A detail response fills the views through showDetails,
 * while save, unsave and apply responses update Navigator.userProfile and broadcast
 * "updateProfile". Navigator.jobDetail is the shared record that showDetails, saveJob, shareJob
 * and the unsave request read, so those need the detail response to have arrived first.
 */
package pk.meltatec.shbcareers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.finja.R;

/**
 * Shows the job whose id arrives in the "jid" extra. The fields are filled from
 * Navigator.jobDetail once the jobDetail response arrives.
 */
public class ShowJobDetails extends BaseActivity {

    TextView jobTitle;
    TextView industry;
    TextView totalPosition;
    TextView jobLocation;
    TextView gender;
    TextView degree;
    TextView careerLevel;
    TextView minExperience;
    WebView descriptionView;
    ImageView saveIcon;
    LinearLayout detailsParent;
    Button applyTopButton;
    Button applyBottomButton;
    /**
     * Set in onCreateOptionsMenu. It stays null until the menu exists, which is why every icon
     * update checks it first.
     */
    Menu optionsMenu;
    private Toolbar toolbar;
    protected MultipartEntity multipartBody =
            new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));
    /**
     * Set from the "jid" extra in onCreate. It goes into the detail URL and into the JSON body of
     * save and apply requests.
     */
    String jobId = null;
    /**
     * Set from the "typeOfJobs" extra. The value "QR" makes the job apply itself automatically
     * after its details load.
     */
    String jobType = "";
    /**
     * Requires Navigator.jobDetail to be set. A null minimum experience shows "Not Required".
     * The icon is updated only if the options menu already exists.
     */
    public void showDetails() {
        detailsParent.setVisibility(LinearLayout.VISIBLE);
        jobTitle.setText(Navigator.jobDetail.getTitle());
        industry.setText(Navigator.jobDetail.getIndustry());
        totalPosition.setText(Navigator.jobDetail.getTotalPositions());
        jobLocation.setText(Navigator.jobDetail.getLocation());
        gender.setText(Navigator.jobDetail.getGender());
        degree.setText(Navigator.jobDetail.getDegree());
        careerLevel.setText(Navigator.jobDetail.getCareerLevel());
        minExperience.setText(Navigator.jobDetail.getMinExperience() == null ? "Not Required" : Navigator.jobDetail.getMinExperience());
        // The description is loaded as HTML with no base URL, so it is rendered as markup rather
        // than as plain text.
        descriptionView.loadDataWithBaseURL(null, Navigator.jobDetail.getDescription(), "text/html", "utf-8", null);

        if(Navigator.jobDetail.isSaved()){
            if(optionsMenu != null)optionsMenu.getItem(0).setIcon(R.drawable.star_filled);
        }
        else{
            if(optionsMenu != null)optionsMenu.getItem(0).setIcon(R.drawable.start_unfilled);
        }
    }

    /**
     * Toggles the saved state. The choice of command depends on jobDetail.isSaved().
     */
    public void saveJob(View v){

        if(Navigator.jobDetail.isSaved())
            requestJobAction("unSaveJob");
        else
            requestJobAction("saveJob");
    }

    /**
     * Must run after toolbar is found in onCreate. The back arrow it enables arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Job Detail");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // onOptionsItemSelected matches these items by their titles, so any label change must be
        // made in both places.
        // The details may have loaded before the menu is built: a saved job starts filled.
        menu.add("Save Job").setIcon(Navigator.jobDetail != null && Navigator.jobDetail.getJobId().equals(jobId) && Navigator.jobDetail.isSaved() ? R.drawable.star_filled : R.drawable.start_unfilled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add("Share Job").setIcon(R.drawable.share_menuicon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // showDetails and the save handlers change the star through getItem(0), so no item from
        // R.menu.main may come before "Save Job".
        optionsMenu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=false;
        if(item != null && item.getItemId()==android.R.id.home){
            finish();
            Navigator.hideKeyboard(ShowJobDetails.this);
            handled=true;
        }
        else
        {
            if (item.getTitle().equals("Save Job"))
                saveJob(null);
            else if (item.getTitle().equals("Share Job"))
                shareJob(null);

            // The save and share items still go to the base handler, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Takes a View so that it can act as a click handler. The apply body carries jobId from the
     * intent.
     */
    public void applyJob(View v){

        requestJobAction("applyJob");
    }

    /**
     * Needs Navigator.jobDetail to be loaded. It sends that job's share text as plain text to an
     * app that handles ACTION_SEND.
     */
    public void shareJob(View v){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Navigator.jobDetail.getShareText());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Builds one request from the command name. saveJob and applyJob POST a job_id JSON body to a
     * fixed route. unSaveJob sends DELETE and jobDetails sends GET, each to its route with the id
     * and "/" appended; for example, id "42" gives the route followed by "42/". Any other command
     * leaves the method and URL empty.
     */
    public void requestJobAction(String requestCommand) {

        String url = "";
        String httpRequestType = "";
        String action = "";
        ArrayList<NameValuePair> params = null;
        // The JSON object is attached to every request, so GET and DELETE carry an empty one.
        JSONObject json = new JSONObject();

        if(Navigator.isNetworkAvailable(ShowJobDetails.this)){
            Navigator.dataManager.reset();

            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
            params.add(new BasicNameValuePair("appId", Navigator.siteId));
            params.add(new BasicNameValuePair("lang", Navigator.languageCode));


            if(requestCommand.equals("saveJob")){

                url = getResources().getString(R.string.rest_saveJob);
                action = getResources().getString(R.string.rest_saveJob);

                try {
                    // Uses the id from the intent, while unSaveJob uses jobDetail.getJobId().
                    json.put("job_id", jobId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                httpRequestType = "POST";
            }
            else if(requestCommand.equals("unSaveJob")){

                // The unsave request takes its id from Navigator.jobDetail, so the details must
                // have loaded first.
                url = getResources().getString(R.string.rest_unSaveJob)+  Navigator.jobDetail.getJobId()  +"/";
                action = getResources().getString(R.string.rest_unSaveJob);

                httpRequestType = "DELETE";

            }
            else if(requestCommand.equals("applyJob")){

                url = getResources().getString(R.string.rest_applyJob);
                action = getResources().getString(R.string.rest_applyJob);

                try {
                    json.put("job_id", jobId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                httpRequestType = "POST";

            }
            else if(requestCommand.equals("jobDetails")){

                httpRequestType = "GET";
                action = getResources().getString(R.string.rest_jobDetails);

                if (jobId != null)
                    url = getResources().getString(R.string.rest_jobDetails) + jobId + "/";
                else
                    url = getResources().getString(R.string.rest_jobDetails) + jobId+"/";
            }

            try {
                Navigator.ApiRequest request = new Navigator.ApiRequest();

                request.method = httpRequestType;
                request.route = url;
                request.params = params;
                request.json = json;

                // Records the action and method of the latest request. onCancelled reads
                // jobRequestMethod to decide whether cancelling closes the screen.
                Navigator.lastRequestRoute = action;
                Navigator.jobRequestMethod = httpRequestType;
                Navigator.currentLoadTask = new JobDetailsTask().execute(request);


            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG)
                        .show();
            }
        }
        else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Runs one request from requestJobAction in the background and routes the response by apiName
     * on the UI thread.
     */
    protected class JobDetailsTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {
        public ApiResponse response;

        protected ApiResponse doInBackground(Navigator.ApiRequest... requests) {
            try {
                // If the request throws, the exception is swallowed and this response with
                // resultCode 0 is returned instead.
                response =
                        new ApiResponse(ShowJobDetails.this);

                response.resultCode = 0;
                return new ApiClient().sendRequest(
                        requests[0].method, requests[0].route,
                        requests[0].params, requests[0].json);
            } catch (ParseException e) {

            } catch (SocketTimeoutException e) {

            } catch (UnknownHostException e) {

            } catch (IOException e) {

            } catch (Exception e) {

            }

            return response;
        }

        protected void onPostExecute(ApiResponse result) {
            handleResult(result);
        }

        protected void handleResult(ApiResponse results) {
            while (Navigator.waitDialog.isShowing())
                Navigator.waitDialog.dismiss();

            if (results != null) {

                // Dispatches on the response apiName "jobDetail", "applyJob", "saveJob" or
                // "usSaveJob". Any other apiName only dismisses the dialog, and shows
                // server_unreachable when the request failed (code 0).
                if (results.apiName.equals("jobDetail")) {

                    // Code 11 means the details arrived. On any other code the server's
                    // extraMessage is shown and the screen closes, since there is nothing to show.
                    if (results.resultCode == 11) {
                        showDetails();
                        // A job opened with type "QR" sends its apply request right after the
                        // details show, unless the profile already lists the job as applied.
                        if(jobType.equals("QR"))
                            if(!Navigator.userProfile.getAppliedJobIds().contains(jobId))
                                requestJobAction("applyJob");
                    }
                    else {
                        Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();
                        ShowJobDetails.this.finish();
                    }

                }
                else if (results.apiName.equals("applyJob")) {

                    Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();

                    if (results.resultCode == 11) {

                        // The profile records the application, and the "updateProfile" broadcast
                        // lets listening screens refresh. The screen closes whether or not the
                        // apply succeeded.
                        Navigator.userProfile.addAppliedJob(Navigator.jobDetail.getJobId());
                        Intent intent = new Intent("updateProfile");
                        sendBroadcast(intent);

                        ShowJobDetails.this.finish();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();
                        ShowJobDetails.this.finish();
                    }

                }

                else if (results.apiName.equals("saveJob")) {

                    Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();

                    if (results.resultCode == 11) {

                        // Marking jobDetail as saved keeps saveJob in step, so the next star tap
                        // sends unSaveJob.
                        Navigator.jobDetail.setSaved(true);
                        // The saved list gets the job shown here, whichever screen opened it.
                        JobItem savedJob = new JobItem();
                        savedJob.setJobId(Navigator.jobDetail.getJobId());
                        savedJob.setTitle(Navigator.jobDetail.getTitle());
                        savedJob.setCity(Navigator.jobDetail.getLocation());
                        Navigator.userProfile.addSavedJob(savedJob);
                        // The saved count is raised by hand next to the list addition, and both
                        // are sent to listeners through the broadcast below.
                        Navigator.userProfile.setSavedJobCount(Navigator.userProfile.getSavedJobCount()+1);

                        Intent intent = new Intent("updateProfile");
                        sendBroadcast(intent);

                        if(optionsMenu != null)optionsMenu.getItem(0).setIcon(R.drawable.star_filled);

                    }
                    else {
                        Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();
                        ShowJobDetails.this.finish();
                    }

                }
                else if (results.apiName.equals("usSaveJob")) {

                    Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();

                    if (results.resultCode == 11) {

                        saveIcon.setImageResource(R.drawable.unfavicon);
                        if(optionsMenu != null)optionsMenu.getItem(0).setIcon(R.drawable.start_unfilled);
                        int index;
                        // Removes every saved entry with this job id and lowers the count once per
                        // removal. For example, [A, B, B, C] with id B removes index 1, steps back
                        // and removes the second B, and drops the count by 2.
                        for(index=0; index < Navigator.userProfile.jobItems.size(); index++) {
                            if(Navigator.userProfile.jobItems.get(index).getJobId().equals(Navigator.jobDetail.getJobId())) {
                                Navigator.userProfile.jobItems.remove((Navigator.userProfile.jobItems.get(index)));
                                Navigator.userProfile.setSavedJobCount(Navigator.userProfile.getSavedJobCount()-1);
                                // The next entry has moved into this index; look at it again.
                                index--;
                            }
                        }

                        Navigator.jobDetail.setSaved(false);
                        Intent intent = new Intent("updateProfile");
                        sendBroadcast(intent);

                    }
                    else {
                        Toast.makeText(getApplicationContext(), results.extraMessage, Toast.LENGTH_LONG).show();
                        ShowJobDetails.this.finish();
                    }

                }
                else if (results.resultCode == 0) {
                    Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
                }

            }

            super.onPostExecute(results);
        }

        /**
         * Cancelling a POST (save or apply) leaves the screen open and the client running.
         * Cancelling a GET or DELETE shuts down the shared client and closes the screen.
         */
        protected void onCancelled() {
            if (!Navigator.jobRequestMethod.equalsIgnoreCase("POST")) {
                Navigator.shutdownClient(Navigator.httpClient);
                ShowJobDetails.this.finish();
                super.onCancelled();
            }
        }

        /**
         * Shows the shared wait dialog. Cancelling it cancels the task stored in
         * Navigator.currentLoadTask by requestJobAction.
         */
        protected void onPreExecute() {
            Navigator.showWaitDialog(ShowJobDetails.this, "");

            Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    Navigator.currentLoadTask.cancel(true);
                }
            });

            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait, so rotation does not recreate the activity and re-send
        // the detail request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(Navigator.languageCode.equals("en")){
            setContentView(R.layout.showjob_detailslayout);
        }
        else{
            setContentView(R.layout.showjob_detailslayout_ar);
        }

        detailsParent = (LinearLayout) findViewById(R.id.jobDetailsParent);

        jobTitle = (TextView)findViewById(R.id.jobTitle);
        industry = (TextView)findViewById(R.id.industry);
        totalPosition = (TextView)findViewById(R.id.totalPosition);
        jobLocation = (TextView)findViewById(R.id.jobLocation);
        gender = (TextView)findViewById(R.id.gender);
        degree = (TextView)findViewById(R.id.degree);
        careerLevel = (TextView)findViewById(R.id.careerLevel);
        minExperience = (TextView)findViewById(R.id.minExperience);
        descriptionView = (WebView)findViewById(R.id.jobDescription);
        saveIcon = (ImageView) findViewById(R.id.save);
        applyTopButton = (Button) findViewById(R.id.applyTop);
        applyBottomButton = (Button) findViewById(R.id.applyBottom);

        Intent intent = getIntent();
        // Calls getExtras() with no null check, so the launching intent must carry extras. "jid"
        // holds the job id.
        jobId = intent.getExtras().getString("jid");
        jobType = intent.getExtras().getString("typeOfJobs");

        // If the profile already lists this job as applied, both apply buttons are relabelled and
        // disabled before any network call.
        if (Navigator.userProfile.getAppliedJobIds().contains(jobId)) {
            String title = getResources().getString(R.string.Applied);
            applyTopButton.setText(title);
            applyTopButton.setEnabled(false);

            applyBottomButton.setText(title);
            applyBottomButton.setEnabled(false);
        }

        // The network is checked here as well as in requestJobAction so that, when offline, the
        // screen closes instead of staying empty.
        if(Navigator.isNetworkAvailable(ShowJobDetails.this)){
            requestJobAction("jobDetails");
        }
        else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG)
                    .show();
            finish();
        }

        findViewById(R.id.toolbar_animate);
        toolbar= (Toolbar) findViewById(R.id.anim_toolbar);
        // Runs after toolbar is assigned on the line above. The detail request started earlier
        // finishes asynchronously, so the toolbar is in place before its result arrives.
        setupToolbar();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
