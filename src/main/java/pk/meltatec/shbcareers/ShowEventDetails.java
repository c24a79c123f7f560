/*
 * Shows one event's title, date, description and job list, loaded from the server. onCreate picks
 * the layout by language and, when a network is present, calls fetchEventJobs. That method reads
 * the event id from Navigator.events at Navigator.selectedRow and runs an EventDetailsTask. The
 * task shows the shared wait dialog and sends the request off the main thread. On result code 1 or
 * 11 it calls populateDetails, which fills the views from Navigator.eventDetail and builds an
 * EventJobsAdapter over its jobs; on code 0 it shows a toast and closes the screen. State is
 * shared through Navigator's static fields, such as waitDialog, currentLoadTask, selectedRow and
 * listState, and tapping a job opens ShowJobDetails.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.finja.R;

public class ShowEventDetails extends BaseActivity {

    LinearLayout parentLayout;
    TextView nameView , dateView;
    TextView descriptionView;

    private ListView jobsList;
    private EventJobsAdapter adapter;

    /**
     * doInBackground calls sendRequest on a worker thread, and onPostExecute hands the result to
     * handleResult on the UI thread.
     */
    protected class EventDetailsTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {

        /**
         * Built with result code 0 before each send; it is returned only when ApiClient throws.
         */
        public ApiResponse response;


        @Override
        protected ApiResponse doInBackground(Navigator.ApiRequest... params) {
            return this.sendRequest(params);
        }


        @Override
        protected  void onPostExecute(ApiResponse result) {
            this.handleResult(result);
        }

        protected ApiResponse sendRequest(Navigator.ApiRequest... apiRequests)
        {
            try
            {
                // returned with code 0 when the request throws
                response = new ApiResponse(ShowEventDetails.this);
                response.resultCode = 0;
                // Only the first request in the array is sent, and any others are ignored.
                return new ApiClient().sendRequest(apiRequests[0].method,apiRequests[0].route,apiRequests[0].params,apiRequests[0].json);
            }
            catch(SocketTimeoutException e) {
            }
            catch(UnknownHostException e) {
            }
            catch(ParseException e)
            {
            }
            catch(IOException e) {
            }
            catch(Exception e) {
            }
            // Reached only after an exception, so handleResult sees code 0 and closes the screen.
            return response;
        }

        protected void handleResult(ApiResponse response)
        {
            // Keeps dismissing until the dialog reports it is no longer showing.
            while(Navigator.waitDialog.isShowing())
                Navigator.waitDialog.dismiss();

            if(response != null)
            {
                // Codes 11 and 1 both fill the screen and code 0 shows server_unreachable and closes
                // it. Any other code, or a null response, only clears the dialog.
                if(response.resultCode == 11 || response.resultCode == 1)
                {
                    populateDetails();
                }
                else if(response.resultCode == 0)
                {
                    // A request that failed or could not be read says so before the screen closes.
                    Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            super.onPostExecute(response);
        }

        @Override
        protected void onCancelled() {
            // Shuts down Navigator's shared HTTP client. The screen closes only when
            // Navigator.jobListCache is empty.
            Navigator.shutdownClient(Navigator.httpClient);
            if(Navigator.jobListCache.size() == 0)
                finish();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            Navigator.showWaitDialog(ShowEventDetails.this, "");
            Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // By the time the user cancels the dialog, fetchEventJobs has stored this task
                    // in currentLoadTask, because execute returns right after onPreExecute runs.
                    Navigator.currentLoadTask.cancel(true);
                }
            });

            super.onPreExecute();
        }


    }

    /**
     * Multipart body in browser-compatible mode, with the boundary "~~~" and the UTF-8 charset.
     */
    protected MultipartEntity requestBody = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // jobsList stays null until populateDetails runs with pageIndex 0. The height is set
        // once the window has focus and the rows exist.
        if(jobsList != null )
        {
            Navigator.setListViewHeight(jobsList,10);
        }
    }
    /**
     * Every entry closes this screen except settings, which leaves it underneath. Profile returns
     * resultCodeProfile as the result code.
     */
    public void leftMenuClick(View view){
        // Rate us and about both call openAbout. Log out calls Navigator.logout and then closes,
        // and an id with no case does nothing.
        switch (view.getId()) {
            case R.id.eventsMenuOption:
                Navigator.openEvents(ShowEventDetails.this);
                finish();
                break;

            case R.id.profileMenuOption:
                setResult(Navigator.resultCodeProfile);
                finish();
                break;
            case R.id.allJobsMenuOption:
                Navigator.openJobs(ShowEventDetails.this, "allJobs");
                finish();
                break;

            case R.id.appliedJobsMenuOption:
                Navigator.openJobs(ShowEventDetails.this, "appliedJobs");
                finish();
                break;

            case R.id.matchedJobsMenuOption:
                Navigator.openJobs(ShowEventDetails.this, "matchedJobs");
                finish();
                break;

            case R.id.savedJobsMenuOption:
                Navigator.openJobs(ShowEventDetails.this, "savedJobs");
                finish();
                break;

            case R.id.QRMenuOption:
                Navigator.openQr(ShowEventDetails.this);
                finish();
                break;

            case R.id.settingsMenuOption:
                Navigator.openLanguageChooser(ShowEventDetails.this);
                break;
            case R.id.feedbackMenuOption:

                Navigator.openFeedbackMail(ShowEventDetails.this);
                finish();

                break;
            case R.id.rateusMenuOption:
                Navigator.openAbout(ShowEventDetails.this);
                finish();
                break;
            case R.id.aboutMenuOption:
                Navigator.openAbout(ShowEventDetails.this);
                finish();

                break;
            case R.id.logOutMenuOption:
                Navigator.logout(ShowEventDetails.this);
                finish();
        }
    }
    /**
     * Called after a successful response. The fields it reads come from Navigator.eventDetail.
     */
    public void populateDetails()
    {

        // The details container becomes visible only here, once the data has loaded.
        parentLayout.setVisibility(View.VISIBLE);
        nameView.setText(Navigator.eventDetail.getTitle());
        dateView.setText(Navigator.eventDetail.getDate());
        descriptionView.setText(Navigator.eventDetail.getDescription());


        // On page index 0 the list view and a new adapter are set up; on other pages the existing
        // adapter is told to redraw from the same jobs list.
        if(Navigator.listState.pageIndex == 0)
        {
            jobsList = (ListView) findViewById(R.id.ListOfPOIs);
            jobsList.clearChoices();
            jobsList.setSelected(true);
            adapter = new EventJobsAdapter(this);
            jobsList.setAdapter(adapter);

            // Stores this activity in Navigator.appContext.
            Navigator.appContext = this;

            jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // selectedRow is shared state and is overwritten here with the clicked job
                    // row. fetchEventJobs reads the same field as an index into events.
                    Navigator.selectedRow = position;
                    Intent intent = new Intent(ShowEventDetails.this, ShowJobDetails.class);
                    // position indexes eventDetail.jobs, the same list the adapter draws, so the
                    // clicked row and the job id match.
                    intent.putExtra("jid", Navigator.eventDetail.jobs.get(position).getJobId());
                    intent.putExtra("typeOfJobs", "eventJobs");

                    startActivity(intent);

                }

            });
        }
        else if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        // Posted so it runs after the list has laid out, selecting the row that is first visible
        // at that moment.
        jobsList.post(new Runnable() {

            @Override
            public void run() {

                jobsList.setSelection(jobsList.getFirstVisiblePosition());

            }
        });

        // Dismisses the shared dialog again, so it is cleared even when this method is called
        // outside handleResult.
        while(Navigator.waitDialog.isShowing())
            Navigator.waitDialog.dismiss();

    }

    public void scarQR(View view){
        Intent intent = new Intent(ShowEventDetails.this , QRActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the network, resets Navigator.dataManager, then builds the request parameters from
     * Navigator's key, site id, language and page size.
     */
    public void fetchEventJobs(){

        if(Navigator.isNetworkAvailable(this))
        {
            Navigator.dataManager.reset();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
            params.add(new BasicNameValuePair("appId", Navigator.siteId));
            params.add(new BasicNameValuePair("lang", Navigator.languageCode));
            params.add(new BasicNameValuePair("rows", Navigator.pageSize));



            try{
                // selectedRow must be a valid index into events. A bad index is caught
                // below and shown as server_unreachable.
                String eventId = Navigator.events.get(Navigator.selectedRow).getId();
                Navigator.ApiRequest request = new Navigator.ApiRequest();
                request.method = "GET";
                // The route is the rest_events string, then the event id, then a slash. For
                // example, "events/" and id "42" would give "events/42/".
                request.route = getResources().getString(R.string.rest_events)+eventId+"/";
                request.params = params;
                request.json = null;
                // Records a label for this request in Navigator.lastRequestRoute.
                Navigator.lastRequestRoute = "event details";
                // Storing the task lets the wait dialog's cancel listener reach it.
                Navigator.currentLoadTask = new EventDetailsTask().execute(request);

            }

            catch(Exception ex){
                // Any exception while building or starting the request lands here, including a
                // selectedRow outside events.
                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast toast = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.network_not_available),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(Navigator.languageCode.equals("en"))
        {
            setContentView(R.layout.showevent_detailslayout);
        }
        else
        {
            setContentView(R.layout.showevent_detailslayout_ar);
        }

        parentLayout = (LinearLayout) findViewById(R.id.eventDetailsParent);
        nameView = (TextView) findViewById(R.id.eventName);
        dateView = (TextView) findViewById(R.id.eventDate);
        descriptionView = (TextView) findViewById(R.id.eventDescription);

        // A missing network here closes the screen; fetchEventJobs also checks, but there it only
        // shows a toast.
        if(Navigator.isNetworkAvailable(this)){

            fetchEventJobs();
        }
        else
        {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.network_not_available),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Reads eventDetail.jobs live rather than keeping a copy, so notifyDataSetChanged picks up
     * list changes. Every row reports id 0.
     */
    public class EventJobsAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        public EventJobsAdapter(Context context ){
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // The count is read live from eventDetail.jobs, so notifyDataSetChanged shows any jobs
            // added later.
            return Navigator.eventDetail.jobs.size();
        }

        @Override
        public Object getItem(int position) {
            return Navigator.eventDetail.jobs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JobViewHolder holder;

            // Only a fresh row is inflated and has its views looked up; a recycled row takes its
            // holder back from the tag.
            if(convertView == null){
                if(Navigator.languageCode.equals("en")){
                    convertView = inflater.inflate(R.layout.showjobs_listitem, null);
                }
                else{
                    convertView = inflater.inflate(R.layout.showjobs_listitem_ar, null);
                }
                holder = new JobViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.jobTitle);
                holder.cityView= (TextView) convertView.findViewById(R.id.jobCity);
                holder.statusView= (TextView) convertView.findViewById(R.id.jobStatus);
                convertView.setTag(holder);
            }
            else{
                holder = (JobViewHolder) convertView.getTag();
            }
            JobItem job = Navigator.eventDetail.jobs.get(position);
            holder.titleView.setText(job.getTitle());
            holder.cityView.setText(job.getCity());


            //set status
            if (Navigator.userProfile.getAppliedJobIds().indexOf(job.getJobId()) != -1) {
                String applied = getResources().getString(R.string.Applied);
                holder.statusView.setVisibility(View.VISIBLE);
                if(Navigator.languageCode.equals("en")){
                    holder.statusView.setText(("| " + applied));
                }
                else if(Navigator.languageCode.equals("ar")){
                    holder.statusView.setText(("| " + applied));
                }
            }
            else{
                holder.statusView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the three text views of a row so that getView does not look them up again each
         * time.
         */
        class JobViewHolder
        {
            TextView titleView;
            TextView cityView;
            TextView statusView;
        }
    }
}
