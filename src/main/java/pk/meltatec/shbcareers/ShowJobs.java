/*
 * Shows one kind of job list (search results, all, saved, matched or applied jobs), chosen by the
 * "typeOfJobs" extra, and pages through it as the user scrolls. onCreate either shows a list
 * already held in Navigator.userProfile or calls fetchJobs. fetchJobs builds the request and runs
 * JobsLoadTask, which shows the shared wait dialog, sends the request through ApiClient off the UI
 * thread, and hands the result to handleResponse. handleResponse picks a list from
 * Navigator.userProfile by Navigator.dataManager.apiName and passes it to showJobs, which binds
 * the adapter and installs the click and scroll listeners. State is shared through Navigator
 * statics: waitDialog, currentLoadTask, loadingNextPage, listState, selectedJob and selectedRow.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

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

import pk.meltatec.finja.R;

public class ShowJobs extends BaseActivity {

	/**
	 * One of "searchedJobs", "allJobs", "matchedJobs", "savedJobs" or "appliedJobs", read from the
	 * "typeOfJobs" extra. It selects the route in fetchJobs and the heading in onCreate, and it is
	 * forwarded to the details screen.
	 */
	String jobType = "";
	String cityId = "";
	String keyword = "";
	String workExperience = "";
	/**
	 * Replaced by showJobs on the first page. Its size is the start offset of the next page, and
	 * its index matches the row position used by the click listener.
	 */
	public ArrayList<JobItem> jobs = new ArrayList<JobItem>();
	/**
	 * Total count reported for the current list type; paging stops once jobs.size() reaches it.
	 */
	Integer totalJobs = 0;
	private ListView jobsList;
	TextView listHeading, noDataTitle, noDataMessage;
	RelativeLayout noDataLayout;

	String searchKey = "";
	String orderBy = "";
	String statusFilter = "";
	public static LinearLayout jobsProgressLayout;
	ImageLoader imageLoader = new ImageLoader(this);
	private JobsAdapter jobsAdapter;
	String lastQuery = "";
	String lastStart = "";
	String lastType = "";

	Boolean isLoading = false;
	ImageView listIcon;
	EditText searchBox = null;
	Bitmap placeholderBitmap = null;
	private Toolbar toolbar;
	public static MultipartEntity multipartBody = new MultipartEntity(
			HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));

	static final CharSequence[] detailOptions = { "Show Details", "Get Directions" };



	/**
	 * Holds a reference to the list it was given rather than a copy of it. notifyDataSetChanged
	 * therefore shows rows added to that same list.
	 */
	public class JobsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public ArrayList<JobItem> jobs = new ArrayList<JobItem>();

		public JobsAdapter(Context context, ArrayList<JobItem> jobList) {
			inflater = LayoutInflater.from(context);
			this.jobs = jobList;
		}

		class JobViewHolder {
			TextView titleView;
			TextView cityView;
			TextView statusView;
		}

		public int getCount() {
			return jobs.size();
		}

		public Object getItem(int position) {
			return jobs.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so the click listener works from the row position and not
			// from the id.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			JobViewHolder holder;
			// Inflates only when there is no recycled row. The "_ar" layout is used for any
			// language other than "en", and the holder stored in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				if(Navigator.languageCode.equals("en")){
					convertView = inflater.inflate(R.layout.showjobs_listitem, null);
				}
				else{
					convertView = inflater.inflate(R.layout.showjobs_listitem_ar, null);
				}
				holder = new JobViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.jobTitle);
				holder.cityView = (TextView) convertView
						.findViewById(R.id.jobCity);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.jobStatus);
				convertView.setTag(holder);
			} else {
				holder = (JobViewHolder) convertView.getTag();
			}

			JobItem jobItem = jobs.get(position);

			holder.titleView.setText(jobItem.getTitle());
			holder.cityView.setText(jobItem.getCity());
			// A job counts as applied when its id appears in the profile's applied id list
			// (indexOf returns something other than -1).
			if(Navigator.userProfile.getAppliedJobIds().indexOf(jobItem.getJobId()) != -1)
			{
				
				String strApplied = getResources().getString(R.string.Applied);
				holder.statusView.setVisibility(View.VISIBLE);
				if(Navigator.languageCode.equals("en"))
				{
					holder.statusView.setText("| "+strApplied);
				}
				else if(Navigator.languageCode.equals("ar")){
					holder.statusView.setText("| "+strApplied);
				}
			}
			else 
			{
				// Needed because a recycled row may still show the tag left by an earlier applied
				// job.
				holder.statusView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Fetch Jobs From Server according to 'type'
	 * 
	 * @param start
	 * @param finishOnFail
	 */
	public void fetchJobs(String start, Boolean finishOnFail) {
		// When offline, a toast is shown. The screen closes only if finishOnFail is true, which is
		// the case for the first load from onCreate; scroll paging passes false and keeps the
		// list.
		if (Navigator.isNetworkAvailable(this)) {
			Navigator.dataManager.reset();
			String commandValue = "";
			ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();

			// Every request carries appKey, appId and lang. Each known type adds start and rows
			// (Navigator.pageSize), and a search also adds kw, cityId and we. An unknown jobType
			// leaves the route empty and sends only the three common parameters.
			requestParams.add(new BasicNameValuePair("appKey",
					Navigator.apiSecret));
			requestParams.add(new BasicNameValuePair("appId", Navigator.siteId));
			requestParams.add(new BasicNameValuePair("lang",
					Navigator.languageCode));
			/* For Searched Job */
			if (jobType.equals("searchedJobs")) {
				requestParams.add(new BasicNameValuePair("kw", keyword));
				requestParams.add(new BasicNameValuePair("cityId", cityId));
				requestParams.add(new BasicNameValuePair("we", workExperience));
				requestParams.add(new BasicNameValuePair("start", start));
				requestParams.add(new BasicNameValuePair("rows",
						Navigator.pageSize));
				commandValue = getResources().getString(R.string.rest_searchJob);
			}
			/* For All Jobs */
			else if (jobType.equals("allJobs")) {
				commandValue = getResources().getString(R.string.rest_Jobs);
				requestParams.add(new BasicNameValuePair("start", start));
				requestParams.add(new BasicNameValuePair("rows",
						Navigator.pageSize));
			} else if (jobType.equals("matchedJobs")) {
				/* For Matched Job */
				commandValue = getResources()
						.getString(R.string.rest_matchedJob);
				requestParams.add(new BasicNameValuePair("start", start));
				requestParams.add(new BasicNameValuePair("rows",
						Navigator.pageSize));
			} else if (jobType.equals("savedJobs")) {
				/* For Saved Job */
				commandValue = getResources().getString(R.string.rest_savedJob);
				requestParams.add(new BasicNameValuePair("start", start));
				requestParams.add(new BasicNameValuePair("rows",
						Navigator.pageSize));
			} else if (jobType.equals("appliedJobs")) {
				/* For Applied Job */
				commandValue = getResources()
						.getString(R.string.rest_appliedJob);
				requestParams.add(new BasicNameValuePair("start", start));
				requestParams.add(new BasicNameValuePair("rows",
						Navigator.pageSize));
			}

			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();
				request.method = "GET";
				request.route = commandValue;
				request.params = requestParams;
				request.json = null;
				// The task is stored in Navigator.currentLoadTask so the wait dialog's cancel
				// listener can reach it.
				Navigator.lastRequestRoute = commandValue;
				Navigator.currentLoadTask = new JobsLoadTask()
						.execute(request);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(),
						R.string.server_unreachable, Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_LONG).show();
			if (finishOnFail) {
				this.finish();
			}
		}
	}

	protected class JobsLoadTask extends
			AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {

		public ApiResponse response;

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the running task, so onCancelled runs instead of
			// onPostExecute.
			Navigator.showWaitDialog(ShowJobs.this, "");
			Navigator.waitDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Navigator.currentLoadTask.cancel(true);
						}
					});
			super.onPreExecute();
		}

		@Override
		protected ApiResponse doInBackground(Navigator.ApiRequest... params) {
			return doRequest(params);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			handleResponse(result);
		}

		@Override
		protected void onCancelled() {
			// Shuts down the shared HTTP client. The activity is closed only when
			// Navigator.jobListCache is empty, leaving it open when something is cached.
			Navigator.shutdownClient(Navigator.httpClient);
			if (Navigator.jobListCache.size() == 0) {
				finish();
			}
			super.onCancelled();
		}

		/**
		 * If sendRequest throws, the exception is swallowed and the prepared response with
		 * resultCode 0 is returned. handleResponse then shows server_unreachable, because only 11
		 * counts as success there.
		 */
		protected ApiResponse doRequest(Navigator.ApiRequest... requests) {
			try {
				response = new ApiResponse(ShowJobs.this);
				response.resultCode = 0;

				ApiClient client = new ApiClient();

				return client.sendRequest(requests[0].method,
						requests[0].route, requests[0].params, requests[0].json);
			} catch (ParseException e) {

			} catch (SocketTimeoutException e) {
			} catch (UnknownHostException e) {
			} catch (IOException e) {

			} catch (Exception e) {

			}

			return response;
		}

		protected void handleResponse(ApiResponse result) {
			// Dismisses in a loop until the shared dialog reports that it is no longer showing.
			while (Navigator.waitDialog.isShowing()) {
				Navigator.waitDialog.dismiss();
			}
			if (result != null) {
				if (result.resultCode == 11) {
					jobsList.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// The list shown depends on the data manager's message, not on jobType.
					// Each branch needs a non-empty list, otherwise the empty state below is
					// shown.
					if (Navigator.dataManager.apiName.equals("jobSearch")
							&& Navigator.userProfile.getSearchedJobs().size() > 0) {

						showJobs(Navigator.userProfile
								.getSearchedJobs(), Navigator.userProfile
								.getSearchJobsCount());
					} else if (Navigator.dataManager.apiName.equals("savedJobs")
							&& Navigator.userProfile.getJobItems().size() > 0) {

						showJobs(Navigator.userProfile
								.getJobItems(), Navigator.userProfile
								.getSavedJobCount());
					} else if (Navigator.dataManager.apiName.equals("appliedJobs")
							&& Navigator.userProfile
									.getAppliedJobs().size() > 0) {

						showJobs(Navigator.userProfile
								.getAppliedJobs(), Navigator.userProfile
								.getAppliedJobIds().size());
					} else if (Navigator.dataManager.apiName.equals("compJobs")
							&& Navigator.userProfile
									.getActiveJobs().size() > 0) {

						showJobs(Navigator.userProfile
								.getActiveJobs(), Navigator.userProfile
								.getActiveJobsCount());
					}

					else if (Navigator.dataManager.apiName.equals("matchedJobs")
							&& Navigator.userProfile
									.getMatchedJobs().size() > 0) {

						showJobs(Navigator.userProfile
								.getMatchedJobs(), Navigator.userProfile
								.getMatchedJobsCount());
					}

					else {
						// The second message line is hidden by default and is shown again only for
						// matchedJobs, which has a two-part text. Every other type shows only the
						// no_job_found title.
						jobsList.setVisibility(View.GONE);
						noDataMessage.setVisibility(View.GONE);
						if (Navigator.dataManager.apiName.equals("matchedJobs")) {
							noDataTitle
									.setText(getResources().getString(
											R.string.no_job_found_matched1));
							noDataMessage
									.setText(getResources().getString(
											R.string.no_job_found_matched2));
							noDataMessage.setVisibility(View.VISIBLE);
						} else if (Navigator.dataManager.apiName
								.equals("savedJobs")) {
							noDataTitle.setText(getResources().getString(
									R.string.no_job_found));
						} else if (Navigator.dataManager.apiName
								.equals("appliedJobs")) {
							noDataTitle.setText(getResources().getString(
									R.string.no_job_found));
						} else {
							noDataTitle.setText(getResources().getString(
									R.string.no_job_found));
						}

						noDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.server_unreachable, Toast.LENGTH_LONG)
							.show();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * When Navigator.listState.listOffset is 0, this replaces jobs and totalJobs, builds a new
	 * adapter and sets the listeners. For any other offset it only notifies the existing adapter,
	 * which still holds the list from the first call.
	 */
	void showJobs(final ArrayList<JobItem> jobs, Integer jobsCount) {
		if (Navigator.listState.listOffset == 0) {
			jobsProgressLayout = (LinearLayout) findViewById(R.id.listOfJobs_progress);
			this.jobs = jobs;
			this.totalJobs = jobsCount;
			jobsAdapter = new JobsAdapter(this, jobs);
			jobsList.clearChoices();
			jobsList.setSelected(true);
			jobsList.setAdapter(jobsAdapter);
			// Navigator.appContext is pointed at this activity whenever a first page is bound.
			Navigator.appContext=ShowJobs.this;

            jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long itemId) {
                    // The selection is stored in Navigator before details opens. Starting it for a
                    // result lets onActivityResult close this list.
                    Navigator.selectedRow=itemIndex;
                    Navigator.selectedJob = ShowJobs.this.jobs.get(itemIndex);
                    Intent showJobDetails = new Intent(ShowJobs.this,
                            ShowJobDetails.class);
                    showJobDetails.putExtra("jid", ShowJobs.this.jobs.get(itemIndex).getJobId());
                    showJobDetails.putExtra("typeOfJobs", jobType);
                    startActivityForResult(showJobDetails,
                            Navigator.requestCodeDetails);

                }
            });


			// When the scroll state changes with the last row visible and fewer rows loaded than
			// totalJobs, the next page starts at the current row count: 20 loaded of 55 fetches
			// start "20". loadingNextPage is set after a fetch and cleared by any onScroll call, so
			// repeated state changes without scrolling send no second request.
			jobsList.setOnScrollListener(new AbsListView.OnScrollListener() {

				// load the next page once the last row is reached
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if(view.getLastVisiblePosition() == (view.getCount() -1))
		            {
					if (!Navigator.loadingNextPage
							&& ShowJobs.this.jobs.size() < totalJobs
		                        ) {
						fetchJobs(String.valueOf(ShowJobs.this.jobs.size()), false);
						Navigator.loadingNextPage=true;
					}
		            }
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					Navigator.loadingNextPage=false;
				}
			});
		} else {
			if (jobsAdapter != null) {
				jobsAdapter.notifyDataSetChanged();
			}
		}
		// Posted so that it runs after the list has laid out its new rows, keeping the current
		// first visible row in place.
		jobsList.post(new Runnable() {
			public void run() {
				jobsList.setSelection(jobsList.getFirstVisiblePosition());
			}
		});
		// Checked for null because onCreate can call showJobs from cached lists before any wait
		// dialog has been created.
		if (Navigator.waitDialog != null) {
			while (Navigator.waitDialog.isShowing()) {
				Navigator.waitDialog.dismiss();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any language other than "en" gets the "_ar" layout, matching the rule used for list
		// rows.
		if(Navigator.languageCode.equals("en"))
		{
			setContentView(R.layout.showjobs_layout);
		}
		else
		{
			setContentView(R.layout.showjobs_layout_ar);
		}
		
		Intent jobsIntent = getIntent();

		noDataLayout = (RelativeLayout) findViewById(R.id.noDataFound_Parent);
		noDataTitle = (TextView) findViewById(R.id.noDataFound_Text1);
		noDataMessage = (TextView) findViewById(R.id.noDataFound_Text2);
		jobType = jobsIntent.getStringExtra("typeOfJobs");
		listHeading = (TextView) findViewById(R.id.listHeading);
		listIcon = (ImageView) findViewById(R.id.listIcon);
		jobsList = (ListView) findViewById(R.id.listOfJobs);




		View toolbar_container = findViewById(R.id.toolbar_animate);
		toolbar = (Toolbar) findViewById(R.id.anim_toolbar);

		String title = "";
		// Search and applied lists are always cleared and fetched from offset "0". The all, saved
		// and matched lists reuse the profile's cached list when it is non-empty and fetch only
		// when it is empty.
		if (jobType.equals("searchedJobs")) {
			title = getResources().getString(R.string.seacrh_results);
			listHeading.setText(title);
			keyword = jobsIntent.getStringExtra("kw");
			cityId = jobsIntent.getStringExtra("cityId");
			workExperience = jobsIntent.getStringExtra("we");
            Navigator.userProfile.getSearchedJobs().clear();
			fetchJobs("0", true);

		} else if (jobType.equals("appliedJobs")) {
			title = getResources().getString(R.string.applied_jobs);
			listHeading.setText(title);
			listIcon.setImageResource(R.drawable.icon_appliedjobs);
            Navigator.userProfile.getAppliedJobs().clear();
			fetchJobs("0", true);
		} else if (jobType.equals("allJobs")) {
			title = getResources().getString(R.string.all_jobs);
			listHeading.setText(title);
			listIcon.setImageResource(R.drawable.icon_alljobs);

			if (Navigator.userProfile.getActiveJobs().size() == 0)
				fetchJobs("0", true);
			else
				showJobs(Navigator.userProfile.getActiveJobs(),
						Navigator.userProfile.getActiveJobsCount());
		} else if (jobType.equals("savedJobs")) {
			title = getResources().getString(R.string.saved_jobs);
			listHeading.setText(title);
			listIcon.setImageResource(R.drawable.icon_savedjobs);
			if (Navigator.userProfile.getJobItems().size() == 0)
				fetchJobs("0", true);
			else
				showJobs(Navigator.userProfile.getJobItems(),
						Navigator.userProfile.getSavedJobCount());
		}

		else if (jobType.equals("matchedJobs")) {
			title = getResources().getString(R.string.match_jobs);
			listHeading.setText(title);
			listIcon.setImageResource(R.drawable.icon_matchedjobs);
			if (Navigator.userProfile.getMatchedJobs().size() == 0)
				fetchJobs("0", true);
			else
				showJobs(Navigator.userProfile.getMatchedJobs(),
						Navigator.userProfile.getMatchedJobsCount());
		}

		 ((Navigator) getApplication()).getTracker(Navigator.TrackerType.APP_TRACKER);
		// Must run after a branch has set listHeading, because the toolbar title is copied from
		// that text.
		setupToolbar();
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.back_arrow));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// set title of toolbar
		setTitle(listHeading.getText().toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The item is added without an id, so its id is 0. onOptionsItemSelected therefore
		// recognises it by its "Search" title.
		MenuItem item = menu.add("Search");
		item.setIcon(R.drawable.search);

		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Home closes the screen and hides the keyboard. The Search item opens SearchActivity and
		// is still passed on to super.
		switch (item != null ? item.getItemId() : 0) {
		case android.R.id.home:
			this.finish();
			Navigator.hideKeyboard(this);
			handled = true;
			break;
		default:
			if (item.getTitle().equals("Search")) {
				Intent searchIntent = new Intent(ShowJobs.this,
						SearchActivity.class);
				this.startActivity(searchIntent);
			}
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Navigator.requestCodeDetails) {
			// Returning from details with resultCodeProfile closes this list as well.
			if (resultCode == Navigator.resultCodeProfile) {
				finish();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with reportActivityStart in onStart so that Google Analytics records when this
		// screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

}
