/*
 * Shows a paged list of events kept in the shared Navigator.events list. onCreate clears that list
 * and calls loadEvents with offset "0". loadEvents runs a GET on ShowEventsTask, whose
 * handleResult either calls showList or closes the screen when nothing came back. showList
 * attaches EventsAdapter, which reads rows straight from Navigator.events, and a scroll listener
 * that calls loadEvents again with the current item count. The static fields
 * Navigator.loadingNextPage, Navigator.shownEventCount and Navigator.lastRequestRoute are shared
 * between the scroll listener and the loads, so only one next-page request runs at a time.
 */
package pk.meltatec.shbcareers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * Lists events held in Navigator.events. onCreate clears that list and starts a load, and
 * the list is built only when the response arrives.
 */
public class ShowEvents extends BaseActivity {

	static final CharSequence[] optionLabels = { "Show Details", "Get Directions" };

	private ListView listView;

	private EventsAdapter adapter;

	String queryType = "";
	String selectedId = "";
	String sortKey = "";
	ImageLoader imageLoader = new ImageLoader(this);
	String filterKey="";
	String searchText = "";
	String pageToken = "";
	Boolean loading = false;
	EditText searchBox = null;
	Bitmap cachedImage = null;

	/**
	 * Static so that showList can find it once and the scroll listener can use it. It is shown
	 * while a next page loads and hidden by onScroll once more rows arrive.
	 */
	public static LinearLayout progressBar;
	public static MultipartEntity multipartBody =
			new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));


	/**
	 * Sends a GET to the rest_events route with the app key, app id, language and the row offset
	 * "start".
	 */
	public void loadEvents(String start) {

		String actionRoute = "";
		ArrayList<NameValuePair> params = null;

		if(Navigator.isNetworkAvailable(ShowEvents.this)){
			Navigator.dataManager.reset();

			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
			params.add(new BasicNameValuePair("appId", Navigator.siteId));
			params.add(new BasicNameValuePair("lang", Navigator.languageCode));
			params.add(new BasicNameValuePair("start", start));

			actionRoute = getResources().getString(R.string.rest_events);

			try {
				Navigator.ApiRequest request = new Navigator.ApiRequest();

				request.method = "GET";
				request.route = actionRoute;
				request.params = params;
				request.json = null;

				// Navigator.lastRequestRoute holds the route of the latest request. The scroll
				// listener compares it against rest_events.
				Navigator.lastRequestRoute = actionRoute;
				// The running task is stored in Navigator.currentLoadTask so that the wait
				// dialog's cancel listener, set in onPreExecute, can cancel it.
				Navigator.currentLoadTask = new ShowEventsTask().execute(request);
			} catch (Exception e) {
				// A failure to start the task only shows server_unreachable. The activity stays
				// open and no retry is scheduled.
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
	 * Sends one ApiRequest off the UI thread and handles the ApiResponse back on the UI thread.
	 */
	protected class ShowEventsTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {
		public ApiResponse response;

		protected ApiResponse doInBackground(Navigator.ApiRequest... requests) {
			try {
				// A response with resultCode 0 is built before the call. If the request throws,
				// the exception is swallowed and this response is returned, so handleResult
				// reaches its server_unreachable branch.
				response =
						new ApiResponse(ShowEvents.this);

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
			// The shared wait dialog opened in onPreExecute is closed first, on success and
			// failure alike.
			while (Navigator.waitDialog.isShowing())
				Navigator.waitDialog.dismiss();

			if (results != null) {
				// Codes 11 and 2 both count as success. An empty Navigator.events can only happen
				// on the first page, because the scroll listener loads more only when events
				// exist. The screen then closes with no_result_found_msg.
				if ((results.resultCode == 11) || (results.resultCode == 2)) {
					if (Navigator.events.size() > 0) {
						showList();
					}
					else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.no_result_found_msg),
								Toast.LENGTH_LONG)
								.show();
						finish();
					}
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG)
							.show();
				}
			}

			super.onPostExecute(results);
		}

		/**
		 * Runs when the wait dialog is cancelled. It shuts down the shared HTTP client and closes
		 * the screen only if Navigator.jobListCache is empty.
		 */
		protected void onCancelled() {
			Navigator.shutdownClient(Navigator.httpClient);
			if (Navigator.jobListCache.size() == 0)
				finish();
			super.onCancelled();
		}

		/**
		 * Shows the shared wait dialog before the request starts. Cancelling the dialog cancels
		 * whatever task Navigator.currentLoadTask holds at that moment.
		 */
		protected void onPreExecute() {
			Navigator.showWaitDialog(ShowEvents.this, "");

			Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					Navigator.currentLoadTask.cancel(true);
				}
			});

			super.onPreExecute();
		}
	}

	/**
	 * Builds the list only when listState.mode is 0 and no page has been shown yet. Otherwise it
	 * only refreshes the adapter that already exists.
	 */
	public void showList() {

		// The first response builds the views and listeners once. Because adapter then stays
		// non-null, every later page only refreshes the adapter in the else branch.
		if(Navigator.listState.mode == 0 && adapter == null)
		{
			progressBar = (LinearLayout) findViewById(R.id.ListOfPOIs_progress);
			listView = (ListView)findViewById(R.id.ListOfPOIs);

			listView.clearChoices();
			listView.setSelected(true);

			LayoutInflater list_inflater = (LayoutInflater)ShowEvents.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footer_view = list_inflater.inflate(R.layout.divider_listend, null, false);
			// The footer is added before setAdapter, so the list counts it as one extra item. For
			// example, 20 events give view.getCount() of 21, and the footer sits at position 20.
			listView.addFooterView(footer_view);

			adapter = new EventsAdapter(this);
			listView.setAdapter(adapter);
			Navigator.appContext = ShowEvents.this;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// The clicked position is passed to ShowEventDetails through
					// Navigator.selectedRow, not in the intent. The screen is started for a result
					// so that onActivityResult can close this screen too.
					Navigator.selectedRow = position;
					Intent showEventDetails = new Intent(ShowEvents.this, ShowEventDetails.class);
					ShowEvents.this.startActivityForResult(showEventDetails, Navigator.requestCodeDetails);
				}
			});

			//	Adding lazy loading
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// This fires only when the last position, the footer, is visible as the scroll
					// state changes. With 20 events the last visible position must be 20.
					if(view.getLastVisiblePosition() == view.getCount() - 1) {
						// Navigator.loadingNextPage blocks a second load until onScroll sees the list
						// grow. The offset is the number of items already loaded; for example, 20
						// items gives "20".
						if (!Navigator.loadingNextPage && Navigator.events.size() < Navigator.dataManager.totalCount.intValue())
						{
							progressBar.setVisibility(LinearLayout.VISIBLE);
							String position = String.valueOf(Navigator.events.size());
							loadEvents(position);
							Navigator.loadingNextPage = true;
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
					// Clears the loading flag and hides the progress bar once the item count grows
					// past Navigator.shownEventCount. This happens only when the last route was
					// rest_events.
					if (Navigator.lastRequestRoute.equalsIgnoreCase(getResources().getString(R.string.rest_events))) {
						// For example, if the first page brings 20 events, shownEventCount becomes
						// 21 with the footer. A second page of 20 raises totalItemCount to 41,
						// which is past 21, so the flag is released.
						if (totalItemCount > Navigator.shownEventCount) {
							Navigator.loadingNextPage = false;
							Navigator.shownEventCount = totalItemCount;
							progressBar.setVisibility(LinearLayout.GONE);
						}
					}
				}
			});

		}
		else {

			if (adapter != null)
				adapter.notifyDataSetChanged();

		}

		// Posted so that it runs after the list has taken in the new data. It re-selects the first
		// visible row, which keeps the current scroll position.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(listView.getFirstVisiblePosition());
			}
		});

		while (Navigator.waitDialog.isShowing())
			Navigator.waitDialog.dismiss();

	}

	/**
	 * Serves rows straight from the shared Navigator.events list without copying it. After that
	 * list changes, notifyDataSetChanged must be called, as showList does.
	 */
	public class EventsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public EventsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return Navigator.events.size();
		}

		public Object getItem(int position) {
			return Navigator.events.get(position);
		}

		/**
		 * Every row reports id 0. The click handler works from the position alone.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			EventViewHolder viewHolder;

			// A row is inflated only when no view can be recycled. The layout is chosen by
			// languageCode, and recycled views keep the layout they were inflated with.
			if (convertView == null) {

				if(Navigator.languageCode.equals("en")){
					convertView = inflater.inflate(R.layout.showevents_listitem, null);
				}
				else{
					convertView = inflater.inflate(R.layout.showevents_listitem_ar, null);
				}

				viewHolder = new EventViewHolder();
				viewHolder.eventType = (TextView) convertView
						.findViewById(R.id.eventType);
				viewHolder.eventTitle = (TextView) convertView
						.findViewById(R.id.eventTitle);
				viewHolder.eventDate = (TextView) convertView
						.findViewById(R.id.eventDate);


				// The holder is stored in the view's tag so that recycled rows skip the
				// findViewById lookups.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EventViewHolder) convertView.getTag();
			}

			EventItem eventItem = Navigator.events.get(position);

			viewHolder.eventType.setText(eventItem.getType());

			// English rows read "title, location". Other languages put the location first.
			if(Navigator.languageCode.equals("en"))
				viewHolder.eventTitle.setText(eventItem.getTitle()+ ", "+eventItem.getLocation());
			else
				viewHolder.eventTitle.setText(eventItem.getLocation() + ", "+eventItem.getTitle());

			viewHolder.eventDate.setText(eventItem.getDate());

			return convertView;
		}

		class EventViewHolder {
			TextView eventType;
			TextView eventTitle;
			TextView eventDate;
		}

	} // end adapter class

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Any languageCode other than "en" gets the Arabic layout.
		if(Navigator.languageCode.equals("en")){
			setContentView(R.layout.showevents_layout);
		}
		else{
			setContentView(R.layout.showevents_layout_ar);
		}

		// Always true, so every launch clears events and starts a fresh load.
		boolean newSearch = true;

		if (newSearch) {
			Navigator.events.clear();
			// The new list is counted from nothing, so its first page clears the loading flag.
			Navigator.shownEventCount = 0;
			if (Navigator.isNetworkAvailable(ShowEvents.this)){
				loadEvents("0");
			}
			else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG)
						.show();
				finish();
			}
		}

		// The cast requires the app's Application class to be Navigator.
		Navigator application = (Navigator) getApplication();

		// Fetch the app tracker.
		application.getTracker(Navigator.TrackerType.APP_TRACKER);
	}

	/**
	 * When the details screen returns resultCodeProfile, this list closes as well.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == Navigator.requestCodeDetails) && (resultCode == Navigator.resultCodeProfile))
			finish();

	}

	/**
	 * Handles taps on the side-menu entries. Most entries open another screen and then finish this
	 * one. settingsMenuOption opens the language chooser and keeps this screen, and
	 * profileMenuOption only finishes it.
	 */
	public void leftMenuClick(View v) {

		switch(v.getId()) {

			case R.id.QRMenuOption:
				Navigator.openQr(ShowEvents.this);
				finish();
				break;

			case R.id.aboutMenuOption:
				Navigator.openAbout(ShowEvents.this);
				finish();
				break;

			case R.id.allJobsMenuOption:
				Navigator.openJobs(ShowEvents.this, "allJobs");
				finish();
				break;

			case R.id.appliedJobsMenuOption:
				Navigator.openJobs(ShowEvents.this, "appliedJobs");
				finish();
				break;

			case R.id.eventsMenuOption:
				Navigator.openEvents(ShowEvents.this);
				finish();
				break;

			case R.id.feedbackMenuOption:
				Navigator.openFeedbackMail(ShowEvents.this);
				finish();
				break;

			case R.id.logOutMenuOption:
				Navigator.logout(ShowEvents.this);
				finish();
				break;

			case R.id.matchedJobsMenuOption:
				Navigator.openJobs(ShowEvents.this, "matchedJobs");
				finish();
				break;

			case R.id.profileMenuOption:
				finish();
				break;

			case R.id.rateusMenuOption:
				Navigator.openAbout(ShowEvents.this);
				finish();
				break;

			case R.id.savedJobsMenuOption:
				Navigator.openJobs(ShowEvents.this, "savedJobs");
				finish();
				break;

			case R.id.settingsMenuOption:
				Navigator.openLanguageChooser(ShowEvents.this);
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Paired with reportActivityStart in onStart so that Google Analytics records the span this
	 * activity is visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
}
