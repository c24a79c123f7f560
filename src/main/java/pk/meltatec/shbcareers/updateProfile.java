/*
 * Reads type, pageNo and sectionNo from the launching Intent, sends one add, edit or delete
 * request for a profile item, and finishes with RESULT_OK or RESULT_CANCELED. submitProfileChange
 * builds the route and parameters from Navigator.userProfile, then starts UpdateProfileTask. That
 * task shows the shared wait dialog, runs ApiClient.sendRequest off the UI thread, and on success
 * mirrors deletes locally and recomputes profile completion. sectionIndex, itemIndex and type stay
 * in fields so that onPostExecute acts on the same item after the request.
 */
package pk.meltatec.shbcareers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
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
import org.json.JSONObject;

import pk.meltatec.finja.R;

public class updateProfile extends Activity {

	public static MultipartEntity multipartBody = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));

	Integer pageNo = 0;
	Integer sectionNo = 0;
	String type = "";
	
	/**
	 * These remember which group and item were submitted, so that deleteProfileItem later removes
	 * the same entry.
	 */
	Integer sectionIndex = 0;
	Integer itemIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.deleteprofile);

    	((Navigator)this.getApplication()).getTracker(Navigator.TrackerType.APP_TRACKER);

		pageNo = getIntent().getIntExtra("pageNo",0);

		sectionNo = getIntent().getIntExtra("sectionNo",0);
    	
    	
		type = getIntent().getStringExtra("type");
		
		if(Navigator.isNetworkAvailable(this))
        {
            // pageNo is passed as the group index and sectionNo as the item index, matching the
            // parameter names sectionNo and itemNo.
            submitProfileChange(type,pageNo,sectionNo);
        }
        else
        {
            // Without a network only the toast is shown. The activity stays open and sets no
            // result.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
        }
	}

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

	/**
	 * Groups 0 to 4 are profile, education, experience, skills and languages. endpoint becomes the
	 * request path, and elementName is handed over through Navigator.lastRequestRoute.
	 */
	public void submitProfileChange(String type, Integer sectionNo, Integer itemNo)
	{
		sectionIndex = sectionNo;
		itemIndex = itemNo;

		String endpoint = "";
		String elementName = "";
		String method = "";
			
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// An empty JSON object goes with every request, and the values travel as name/value
		// params.
		JSONObject json = new JSONObject();
		// Every request carries the app key, site id and language code, whatever the group.
		params.add(new BasicNameValuePair("appKey", Navigator.apiSecret));
		params.add(new BasicNameValuePair("appId", Navigator.siteId));
		params.add(new BasicNameValuePair("lang", Navigator.languageCode));

		Navigator.FormSection target = null;
		// A group outside 0 to 4 leaves target null and endpoint empty.
		if(sectionNo == 0)
		{
			endpoint = getResources().getString(R.string.rest_profile_profile);
			elementName = getResources().getString(R.string.rest_profile_profile);
			target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(itemNo);
		}
		else if(sectionNo == 1)
		{
			endpoint = getResources().getString(R.string.rest_profile_education);
			elementName = getResources().getString(R.string.rest_profile_education);
			target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(itemNo);
			// The section title holds the education record id, which is sent as edu_id. Experience
			// uses the title the same way for expID.
			String eduId = target.getTitle();
			params.add(new BasicNameValuePair("edu_id", eduId));
		}
		else if(sectionNo == 2)
		{
			endpoint = getResources().getString(R.string.rest_profile_experience);
			elementName = getResources().getString(R.string.rest_profile_experience);
			target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(itemNo);
			String expId = target.getTitle();
			params.add(new BasicNameValuePair("expID", expId));
		}
		else if(sectionNo == 3)
		{
			endpoint = getResources().getString(R.string.rest_profile_skills);
			elementName = getResources().getString(R.string.rest_profile_skills);
			// Skills and languages keep all items in the single section 0, and itemNo indexes its
			// skills or languages list.
			target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(0);
			// Here itemNo indexes the skills list of section 0, not the sections list.
			String skillId = target.getSkills().get(itemNo).getAutoId();
			params.add(new BasicNameValuePair("skill_auto_id", skillId));
		}
		else if(sectionNo == 4)
		{
			endpoint = getResources().getString(R.string.rest_profile_languages);
			elementName = getResources().getString(R.string.rest_profile_languages);
			target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(0);
			String langId = target.getLanguages().get(itemNo).getAutoId();
			params.add(new BasicNameValuePair("lang_auto_id", langId));
		}
		
		if(type.equals("add") || type.equals("edit"))
		{		
			if(type.equals("add"))
			{
				method = "POST";
			}
			else if(type.equals("edit"))
			{
				method = "PUT";
				// Education and experience items are addressed by their id in the path
				if(sectionNo == 1)
				{
					target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(itemNo);
					// An edit addresses the record by its id in the path. For example, endpoint E
					// and title 17 give the route E17/.
					endpoint = endpoint + target.getTitle() + "/";
					elementName = getResources().getString(R.string.rest_profile_education);
				}
				else if(sectionNo == 2)
				{
					target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(itemNo);
					endpoint = endpoint + target.getTitle() + "/";
					elementName = getResources().getString(R.string.rest_profile_experience);
				}
				else if(sectionNo == 3)
				{
					
				}
				else if(sectionNo == 4)
				{

				}
			}
			// Groups 0 to 2 send every form field of the section as a name/value pair. Groups 3
			// and 4 send only the id parameter added above.
			if(sectionNo < 3)
			{
				ArrayList<ProfileField> items = target.getItems();
				for(Integer i = 0; i < items.size(); i++)
				{
					params.add(new BasicNameValuePair(items.get(i).getName(), items.get(i).getValue()));
				}
			}
			else if (sectionNo == 3) {

			} else if (sectionNo == 4) {

			}
		}
		else
		{
			// Any type other than add or edit becomes a DELETE, which still carries the id
			// parameters set above.
			method = "DELETE";
		}

        try
        {
        Navigator.ApiRequest req = new Navigator.ApiRequest();
        req.method = method;
            req.route = endpoint;
        req.params = params;
        req.json = json;
        // The element name is handed over before the task starts, so it is in place when the
        // request runs.
        Navigator.lastRequestRoute = elementName;
        // Stored so that the wait dialog's cancel listener can reach this task.
        Navigator.currentLoadTask = new UpdateProfileTask().execute(req);
        }
        catch(Exception ex)
        {
            // Any exception while building or starting the task only shows the unreachable-server
            // toast, and the activity stays open.
            Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
        }

	}

	/**
	 * Resolves the item by index, then removes that object from its list. Group 0 is never
	 * removed.
	 */
	public void deleteProfileItem(Integer sectionNo, Integer itemNo)
	{
		if(sectionNo == 1 || sectionNo == 2)
		{
			Navigator.FormSection target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(itemNo);
			// remove(Object) drops the first element equal to target, which is the one just read
			// at that index.
			Navigator.userProfile.getNavigationItems().get(sectionNo).sections.remove(target);
		}
		else if(sectionNo == 3)
		{
			SkillItem target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(0).getSkills().get(itemNo);
			Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(0).getSkills().remove(target);
		}
		else if(sectionNo == 4)
		{
			LanguageEntry target = Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(0).getLanguages().get(itemNo);
			Navigator.userProfile.getNavigationItems().get(sectionNo).sections.get(0).getLanguages().remove(target);
		}
	}

	protected class UpdateProfileTask extends AsyncTask<Navigator.ApiRequest, Void, ApiResponse> {
		/**
		 * The fallback result is returned when sendRequest throws.
		 */
		public ApiResponse result;
		@Override
		protected void onPreExecute() {

            Navigator.showWaitDialog(updateProfile.this, "");
            Navigator.waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				Navigator.currentLoadTask.cancel(true);
    			}
    		});
            super.onPreExecute();
		}

		@Override
        protected ApiResponse doInBackground(Navigator.ApiRequest... apiRequest) {
			try {
				// The fallback is built before the request, with resultCode 0, so that any caught
				// exception yields a non-null result. onPostExecute then ends with
				// RESULT_CANCELED.
				result = new ApiResponse(updateProfile.this);
				result.resultCode = 0;
				ApiClient api = new ApiClient();
				return api.sendRequest(apiRequest[0].method, apiRequest[0].route, apiRequest[0].params, apiRequest[0].json);
			} catch (ParseException e) {
			} catch (SocketTimeoutException e) {
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			}
			catch(Exception e)
			{
			}
            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
        	// The null check covers the case where no wait dialog was ever created.
        	while((Navigator.waitDialog != null) && Navigator.waitDialog.isShowing()) {
        		Navigator.waitDialog.dismiss();
        	}

        	if(result != null)
        	{
        		// The toast shows Navigator.dataManager.extraMessage, not text taken from this
        		// result.
        		Toast.makeText(getApplicationContext(), Navigator.dataManager.extraMessage, Toast.LENGTH_LONG).show();
        		// Only result code 11 counts as success. Any other code finishes with
        		// RESULT_CANCELED.
        		if(result.resultCode == 11)
        		{	
	        		// Only a delete is mirrored in the local profile
	        		if(!type.equals("add") && !type.equals("edit"))
        			{
        				deleteProfileItem(sectionIndex, itemIndex);
        			}
	        		
    				// Completion is recomputed after any success. For add and edit the local
    				// profile has not changed here.
    				Navigator.userProfile.setProfileCompletion(Navigator.computeProfileCompletion());
    				Intent intent = new Intent();
        			setResult(RESULT_OK, intent);
        			finish();
        		}
        		else
        		{
        			Intent intent = new Intent();
        			setResult(RESULT_CANCELED, intent);
        			finish();
        		}
        	}

            super.onPostExecute(result);
        }

		@Override
		protected void onCancelled() {
			// Cancelling shuts down the shared Navigator.httpClient.
			Navigator.shutdownClient(Navigator.httpClient);
			// The activity finishes on cancel only when jobListCache is empty. Otherwise it stays
			// open.
			if(Navigator.jobListCache.size() == 0)
			{
				finish();
			}
			super.onCancelled();
		}
	}
}
