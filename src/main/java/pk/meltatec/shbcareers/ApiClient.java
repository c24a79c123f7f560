/*
 * Sends JSON requests to the server with Apache HttpClient and turns each reply into state held in
 * static fields of Navigator and UserData rather than into a return value. sendRequest builds the
 * URL and request, adds a user_id header from saved preferences, runs the request, parses the body
 * as one JSON object, and records code, apiName and msg in Navigator.dataManager, which it
 * returns. For result codes 11 and 12 it branches on the apiName the server echoes back, filling
 * job and event lists, job and event details, saved settings or the profile forms. The profile
 * helpers append form groups to UserData.navigationItems one after another, and later update
 * branches reach into those groups by position, so the order in which parseProfile calls them
 * fixes the positions. Most helpers swallow their own exceptions, so a malformed section is
 * dropped without failing the call.
 */
package pk.meltatec.shbcareers;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.finja.R;

/**
 * REST client that sends API requests and parses their responses into the shared app state.
 */
public class ApiClient {
    /**
     * Tag for the debug log lines written after a response is parsed and on network failure.
     */
    private final String logTag = "RestClient";
    /**
     * statusMessage, statusCode and responseBody hold the last reply's reason phrase, HTTP status
     * and raw body. They are overwritten only when the server answers, so after a network failure
     * they still show the previous call. statusCode is 0 until the first response arrives.
     */
    public String statusMessage;
    public int statusCode = 0;
    public String responseBody;
    /**
     * Scratch JSON holders shared by the branches of sendRequest: response is the whole parsed
     * body, and currentObject is reused for whichever object a branch is reading. After saveJob or
     * usSaveJob the returned data object stays here and is not stored anywhere else.
     */
    JSONObject response, currentObject;
    /**
     * Reused by every list branch (job lists, allJobs, events, event jobs) and keeps the last
     * array read.
     */
    JSONArray jobsArray;
    /**
     * Full URL of the last request, query string included; it is rebuilt at the start of each
     * sendRequest call and logged after parsing.
     */
    String url = "";

    /**
     * Needs no setup; the base URL, preferences, shared request and client all come from Navigator
     * statics at call time.
     */
    public ApiClient() {
    }

    /**
     * Send a request to server via GET,POST,PUT or DELETE methods
     *
     * @param type     HTTP method name
     * @param apiName  API path appended to the base URL
     * @param urlParam query parameters, may be null
     * @param jsonBody request body for POST and PUT, may be null
     * @return the shared API response holder
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    public ApiResponse sendRequest(String type, String apiName, ArrayList<NameValuePair> urlParam, JSONObject jsonBody) throws UnsupportedEncodingException, JSONException, IOException {
        // The base URL and apiName are joined with nothing between them, so one of them must
        // supply the separating slash.
        url = Navigator.apiBaseUrl + apiName;
        // str collects the query string. A null urlParam leaves it empty, while an empty but
        // non-null list leaves just "?", so the URL then ends in a bare question mark.
        String str = "";
        if (urlParam != null) {
            str = str + "?";
            for (NameValuePair param : urlParam) {
                // Only the value is encoded, as UTF-8 form data (a space becomes '+'); the name is
                // used as given, so names must already be URL-safe.
                String p = param.getName() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                // A length greater than 1 means at least one pair already follows the "?", so each
                // later pair is prefixed with '&'. Example: pairs page=2 and q=web dev give
                // "?page=2&q=web+dev".
                if (str.length() > 1) {
                    str += '&' + p;
                } else {
                    str += p;
                }
            }
        }

        url += str;

        // The method name is compared case-sensitively with four exact uppercase names. The
        // request object goes into Navigator.currentRequest, which is shared with the rest of the
        // app, rather than into a local.
        if (type.equals("GET")) {
            Navigator.currentRequest = new HttpGet(url);
        } else if (type.equals("POST")) {
            Navigator.currentRequest = new HttpPost(url);
            // The JSON body is attached as a UTF-8 string entity only for POST and PUT; a body
            // passed with GET or DELETE is not sent.
            if (jsonBody != null) {
                ((HttpPost) Navigator.currentRequest).setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
            }
        } else if (type.equals("PUT")) {
            Navigator.currentRequest = new HttpPut(url);
            if (jsonBody != null) {
                ((HttpPut) Navigator.currentRequest).setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
            }
        } else if (type.equals("DELETE")) {
            Navigator.currentRequest = new HttpDelete(url);
        }

        // Every request declares a JSON content type, GET and DELETE included, although only POST
        // and PUT carry a body.
        Navigator.currentRequest.addHeader("Content-Type", "application/json");

        // Pass user_id in header, if available
        String userId = Navigator.customerPrefs.getString("userId", "");

        // The saved userId defaults to an empty string, so the header goes out only after login or
        // registration has stored an id in customerPrefs.
        if (!userId.equals("")) {
            Navigator.currentRequest.addHeader("user_id", userId);
        }

        // Create new client instance
        Navigator.httpClient = new DefaultHttpClient();

        try {
            // execute blocks until the reply arrives, so on Android this must run off the main
            // thread. Connection errors and stream read errors both end in the IOException handler
            // below.
            HttpResponse httpResponse = Navigator.httpClient.execute(Navigator.currentRequest);
            // The status line is recorded before the body is read, even for error statuses; the
            // parsing below does not look at it and relies only on the code inside the JSON body.
            statusCode = httpResponse.getStatusLine().getStatusCode();  // 200, 404, 500, etc..
            statusMessage = httpResponse.getStatusLine().getReasonPhrase();  // OK, Not Found, etc..
            HttpEntity resEntity = httpResponse.getEntity();

            // With no entity nothing is parsed, so dataManager keeps every value from the previous
            // call, resultCode included.
            if (resEntity != null) {
                InputStream is = resEntity.getContent();
                // readStream reads every line and closes the stream before returning the text.
                responseBody = readStream(is);
                // The whole body must be one JSON object. An array or invalid text throws
                // JSONException, which leaves this method because only IOException is caught here.
                response = new JSONObject(responseBody);
                // The response body may carry secrets, so only the result code is logged
                Log.d(logTag, "Response code: " + response.optString("code"));
                Log.d("RestClientURL", url);

                // The code arrives as a string and is converted with Integer.valueOf. A missing
                // code throws JSONException and a non-numeric one throws NumberFormatException,
                // and this method catches neither.
                Navigator.dataManager.resultCode = Integer.valueOf(response.getString("code"));

                // Navigator.dataManager is shared across calls, so apiName and extraMessage keep
                // the previous call's values when a response omits apiName or msg.
                if (response.has("apiName")) {
                    Navigator.dataManager.apiName = response.getString("apiName");
                }

                if (response.has("msg")) {
                    Navigator.dataManager.extraMessage = response.getString("msg");
                }

                // Only codes 11 and 12 lead into the per-API parsing. Any other code updates just
                // resultCode, apiName and extraMessage for the caller to act on.
                if (Navigator.dataManager.resultCode == 11 || Navigator.dataManager.resultCode == 12) {
                    // The branch is chosen from the apiName in the reply, not from the apiName
                    // argument, so a reply without apiName is parsed under the previous call's
                    // name.
                    if (Navigator.dataManager.apiName.equals("heartbeat")) {
                        // Save app settings. Clear any previously saved settings.
                        SharedPreferences.Editor editor = Navigator.featuresPrefs.edit();
                        // Clearing first removes settings the server no longer sends. The clear is
                        // committed before the new keys are written, so the settings are briefly
                        // empty.
                        editor.clear();
                        editor.commit();

                        // data.appSettings is required for a heartbeat; without it getJSONObject
                        // throws and the settings stay cleared.
                        JSONObject featuresJson = response.getJSONObject("data").getJSONObject("appSettings");
                        Iterator iter = featuresJson.keys();

                        // Each setting is stored as a string and committed one key at a time, in
                        // the order org.json yields the keys, so an exception midway leaves only
                        // the earlier keys saved.
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            String val = String.valueOf(featuresJson.getString(key));

                            Navigator.featuresPrefs.edit().putString(key, val).commit();
                        }

                        // liSettings is optional; when it is absent, the client key and secret
                        // already in Navigator stay as they were.
                        if (response.getJSONObject("data").has("liSettings")) {
                            JSONObject liJson = response.getJSONObject("data").getJSONObject("liSettings");

                            Navigator.clientKey = liJson.getString("liKey");
                            Navigator.clientSecret = liJson.getString("liSecret");
                        }

                        // The profile is rebuilt from a heartbeat only when a user id is already
                        // saved, and loadUserData then takes that saved id rather than reading one
                        // from the reply.
                        if (!Navigator.customerPrefs.getString("userId", "").equals("")) {
                            loadUserData(response, Navigator.dataManager.apiName);
                        }
                    } else if (Navigator.dataManager.apiName.equals("institutes")) {
                        // data must be a JSON array of schools, each with schoolID and schoolName;
                        // a missing key throws and ends the call with both lists partly filled.
                        JSONArray childArray = response.getJSONArray("data");

                        // instituteIds and instituteNames are kept index-aligned. Position 0 is the "-100"
                        // placeholder with a "Select Institution" style label, then one entry per
                        // school.
                        Navigator.instituteIds.clear();
                        Navigator.instituteNames.clear();

                        Navigator.instituteIds.add("-100");

                        // The placeholder label joins two resource strings with a space, so it
                        // follows the app's current locale.
                        String selValue = Navigator.appContext.getResources().getString(R.string.select);
                        String schoolSuffix = Navigator.appContext.getResources().getString(R.string.institution);
                        Navigator.instituteNames.add(selValue + " " + schoolSuffix);

                        // Each school is appended to both lists in the same pass, which keeps ids
                        // and names at matching positions.
                        for (Integer cIndex = 0; cIndex < childArray.length(); cIndex = cIndex + 1) {
                            currentObject = childArray.getJSONObject(cIndex);

                            Navigator.instituteIds.add(currentObject.getString("schoolID"));
                            Navigator.instituteNames.add(currentObject.getString("schoolName"));
                        }

                        if (!"Acme".equalsIgnoreCase("Fabrikam")) {
                            // When added, the other entry comes after the schools, so for n
                            // schools the ids run "-100", the n school ids, then "other", n + 2
                            // entries in all, with the labels in step.
                            Navigator.instituteIds.add("other");
                            Navigator.instituteNames.add(Navigator.appContext.getResources().getString(R.string.other));
                        }
                    } else if (Navigator.dataManager.apiName.equals("addPhoto")) {
                        // The new photo URL is read from the top level of the reply, not from
                        // under data.
                        String imageUrl = response.getString("photo");

                        // The URL is written to both the profile and its details object, which
                        // hold separate copies of the photo, so both are updated to stay in step.
                        Navigator.userProfile.setPhoto(imageUrl);
                        Navigator.userProfile.getDetails().setPhoto(imageUrl);
                    } else if (Navigator.dataManager.apiName.equals("saveJob")) {
                        // Nothing else changes for saveJob or usSaveJob; the caller learns the
                        // outcome from resultCode and extraMessage in dataManager.
                        currentObject = response.getJSONObject("data");
                    } else if (Navigator.dataManager.apiName.equals("usSaveJob")) { // Unsave Job API
                        currentObject = response.getJSONObject("data");
                    } else if (Navigator.dataManager.apiName.equals("login") || Navigator.dataManager.apiName.equals("register")) {
                        // A login or register reply replaces the whole profile; loadUserData then
                        // builds and publishes its own UserData and also saves the returned
                        // user_id.
                        Navigator.userProfile = new UserData();
                        loadUserData(response, Navigator.dataManager.apiName);
                    } else if (Navigator.dataManager.apiName.equals("jobSearch") || Navigator.dataManager.apiName.equals("savedJobs") || Navigator.dataManager.apiName.equals("appliedJobs") || Navigator.dataManager.apiName.equals("compJobs") || Navigator.dataManager.apiName.equals("matchedJobs")) {
                        // org.json returns the text "null" for a JSON null, so these string checks
                        // skip the parse when the server sends no jobs, and skip the total when it
                        // sends no count.
                        if (!response.getJSONObject("data").getString("jobs").equals("null")) {
                            if (!response.getJSONObject("data").getString("totJobs").equals("null")) {
                                // totalCount holds the server-side total, not the number of jobs in
                                // this page. This code doesn't clear the target list before adding
                                // jobs.
                                Navigator.dataManager.totalCount = Integer.valueOf(response.getJSONObject("data").getString("totJobs"));

                                // Only a search also copies the total onto the profile, as its
                                // search job count.
                                if (Navigator.dataManager.apiName.equals("jobSearch")) {
                                    Navigator.userProfile.setSearchJobsCount(Integer.valueOf(response.getJSONObject("data").getString("totJobs")));
                                }
                            }

                            // Jobs are appended to the profile list that matches apiName. For
                            // example, a savedJobs page of 10 jobs adds 10 entries to the saved
                            // list on top of whatever it already held.
                            jobsArray = response.getJSONObject("data").getJSONArray("jobs");

                            if (jobsArray != null) {
                                for (int i = 0; i < jobsArray.length(); i++) {
                                    currentObject = jobsArray.getJSONObject(i);

                                    // Each list item keeps only id, title, apply-by date, company
                                    // and city; a missing key throws JSONException and ends the
                                    // whole call with the earlier jobs already added.
                                    JobItem job = new JobItem();

                                    job.setJobId(currentObject.getString("jid"));
                                    job.setTitle(currentObject.getString("title"));
                                    job.setApplyBy(currentObject.getString("applyBy"));
                                    job.setCompany(currentObject.getString("company"));
                                    job.setCity(currentObject.getString("city"));

                                    // One loop serves five APIs. The branches are exclusive, so
                                    // each job lands in exactly one profile list.
                                    if (Navigator.dataManager.apiName.equals("jobSearch")) {
                                        Navigator.userProfile.addSearchJob(job);
                                    } else if (Navigator.dataManager.apiName.equals("savedJobs")) {
                                        Navigator.userProfile.addSavedJob(job);
                                    } else if (Navigator.dataManager.apiName.equals("appliedJobs")) {
                                        Navigator.userProfile.addAppliedJob(job);
                                    } else if (Navigator.dataManager.apiName.equals("compJobs")) {
                                        Navigator.userProfile.addActiveJob(job);
                                    } else if (Navigator.dataManager.apiName.equals("matchedJobs")) {
                                        Navigator.userProfile.addMatchedJob(job);
                                    }
                                }
                            }
                        }
                    } else if (Navigator.dataManager.apiName.equals("allJobs")) {
                        // Unlike the other list APIs, totJobs and jobs are read without null
                        // checks, and the jobs go to Navigator.allJobs instead of to the profile.
                        Navigator.dataManager.totalCount = Integer.valueOf(response.getJSONObject("data").getString("totJobs"));

                        jobsArray = response.getJSONObject("data").getJSONArray("jobs");

                        if (jobsArray != null) {
                            for (int i = 0; i < jobsArray.length(); i++) {
                                currentObject = jobsArray.getJSONObject(i);

                                JobItem job = new JobItem();

                                job.setJobId(currentObject.getString("jid"));
                                job.setTitle(currentObject.getString("title"));
                                job.setApplyBy(currentObject.getString("applyBy"));
                                job.setCompany(currentObject.getString("company"));
                                job.setCity(currentObject.getString("city"));

                                // Nothing here clears Navigator.allJobs first, so repeated pages
                                // accumulate.
                                Navigator.allJobs.add(job);
                            }
                        }
                    } else if (Navigator.dataManager.apiName.equals("jobDetail")) {
                        // A job detail reads the company from company_name, whereas list items
                        // read it from company.
                        currentObject = response.getJSONObject("data");
                        JobDetail item = new JobDetail();

                        item.setJobId(currentObject.getString("jid"));
                        item.setTitle(currentObject.getString("title"));
                        item.setApplyBy(currentObject.getString("applyBy"));
                        item.setCompany(currentObject.getString("company_name"));
                        item.setCity(currentObject.getString("city"));
                        item.setTotalPositions(currentObject.getString("TotalPositions"));
                        item.setDepartment(currentObject.getString("depName"));
                        item.setGender(currentObject.getString("gender"));
                        // reqEdu is set only when it is not JSON null; otherwise the item keeps
                        // its default.
                        if (!currentObject.getString("reqEdu").equals("null"))
                            item.setRequiredEducation(currentObject.getString("reqEdu"));
                        item.setCareerLevel(currentObject.getString("careerLevel"));
                        item.setRequiredExperience(currentObject.getString("req_experience"));
                        item.setDescription(currentObject.getString("description"));
                        // isSaved is true only for the exact string "Y"; any other value,
                        // lowercase included, gives false.
                        item.setSaved(currentObject.getString("isSaved").equals("Y"));
                        item.setUrl(currentObject.getString("url"));

                        // The parsed detail is handed over through Navigator.jobDetail rather
                        // than returned.
                        Navigator.jobDetail = item;
                    } else if (Navigator.dataManager.apiName.equals("applyJob")) {
                        // Nothing to parse for an applied job
                    } else if (Navigator.dataManager.apiName.equals("eventsListing")) {
                        // Without data the call updates nothing but the shared status fields.
                        if (response.has("data")) {
                            // totalCount here is the server's event total, read from totEvents.
                            Navigator.dataManager.totalCount = Integer.valueOf(response.getJSONObject("data").getString("totEvents"));

                            jobsArray = response.getJSONObject("data").getJSONArray("events");

                            if (jobsArray != null) {
                                for (int i = 0; i < jobsArray.length(); i++) {
                                    currentObject = jobsArray.getJSONObject(i);

                                    EventItem item = new EventItem();

                                    item.setCountry(currentObject.getString("venue_country"));
                                    item.setCity(currentObject.getString("venue_city"));
                                    item.setStartDate(currentObject.getString("start_date_time"));
                                    item.setEventId(currentObject.getString("event_id"));
                                    // A null event type falls back to the fixed label "Job Fair".
                                    if (!currentObject.getString("type").equals("null"))
                                        item.setType(currentObject.getString("type"));
                                    else
                                        item.setType("Job Fair");
                                    item.setTitle(currentObject.getString("title"));
                                    // The company name is a fixed literal for every event, not a
                                    // value from the reply.
                                    item.setCompany("Contoso Group");

                                    // Events are appended to Navigator.events. This code
                                    // doesn't clear it first.
                                    Navigator.events.add(item);
                                }
                            }
                        }
                    } else if (Navigator.dataManager.apiName.equals("eventDetail")) {
                        // The detail and the company's jobs arrive as two objects under data,
                        // eventDetail and compJobs.
                        currentObject = response.getJSONObject("data").getJSONObject("eventDetail");
                        EventInfo item = new EventInfo();

                        item.setCountry(currentObject.getString("venue_country"));
                        item.setCity(currentObject.getString("venue_city"));
                        item.setStartDate(currentObject.getString("start_date_time"));
                        item.setEventId(currentObject.getString("event_id"));
                        item.setType(currentObject.getString("type"));
                        item.setTitle(currentObject.getString("title"));
                        item.setCompany("Contoso Group");
                        item.setDescription(currentObject.getString("description"));

                        // totalCount is taken from compJobs, so after this call it counts the
                        // event's jobs, not events.
                        currentObject = response.getJSONObject("data").getJSONObject("compJobs");
                        Navigator.dataManager.totalCount = Integer.valueOf(currentObject.getString("totJobs"));
                        jobsArray = currentObject.getJSONArray("jobs");

                        if (jobsArray != null) {
                            for (int i = 0; i < jobsArray.length(); i++) {
                                JSONObject jobObj = jobsArray.getJSONObject(i);
                                JobItem job = new JobItem();

                                job.setJobId(jobObj.getString("jid"));
                                job.setTitle(jobObj.getString("title"));
                                job.setApplyBy(jobObj.getString("applyBy"));
                                job.setCreated(jobObj.getString("created"));
                                job.setCompany(jobObj.getString("company"));
                                job.setCity(jobObj.getString("city"));

                                // These jobs also carry a created value, and they are attached to
                                // the event item rather than to any profile list.
                                item.addJob(job);
                            }
                        }

                        // The parsed event is handed over through Navigator.eventDetail.
                        Navigator.eventDetail = item;
                    } else if (Navigator.dataManager.apiName.equals("download")) {
                        // Needs the code to be exactly "11"; a reply with code 12 reaches this
                        // branch but stores nothing.
                        if (response.getString("code").equals("11")) {
                            // data is read as a plain string here and kept in Navigator.cvFileUrl.
                            Navigator.cvFileUrl = response.getString("data");
                        }
                    } else if (Navigator.dataManager.apiName.equals("addEducation")) {
                        if (response.getString("code").equals("11")) {
                            // data holds the education records in the reply; with replace set,
                            // parseEducation adds only the last record to the existing education
                            // group.
                            JSONArray fieldsArray = response.getJSONArray("data");

                            parseEducation(fieldsArray, true);
                        }
                    } else if (Navigator.dataManager.apiName.equals("addExperience")) {
                        if (response.getString("code").equals("11")) {
                            JSONArray fieldsArray = response.getJSONArray("data");

                            if (fieldsArray != null) {
                                // In replace mode parseExperience adds only the last returned
                                // record to the experience group at position 2.
                                parseExperience(fieldsArray, true);
                            }
                        }
                    } else if (Navigator.dataManager.apiName.equals("addSkill")) {
                        Integer cIndex = 0;

                        JSONArray childArray = response.getJSONArray("data");

                        if (childArray != null) {
                            ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;
                            // Position 3 is the skills group, the fourth group parseProfile
                            // appends; the new skills go into its first section.
                            Navigator.FormGroup group = mNavigationItems.get(3);

                            // The title is reset to the skills page string, replacing whatever
                            // title the group had.
                            group.title = Navigator.appContext.getResources().getString(R.string.page_skills);

                            for (cIndex = 0; cIndex < childArray.length(); cIndex = cIndex + 1) {
                                SkillItem item = new SkillItem();
                                JSONObject jobObj = childArray.getJSONObject(cIndex);

                                item.setSkillId(jobObj.getString("skill_id"));
                                item.setSkillAutoId(jobObj.getString("skill_auto_id"));
                                item.setName(jobObj.getString("skill_name"));
                                item.setStatus(jobObj.getString("skill_status"));
                                item.setRate(jobObj.getString("rate"));
                                item.setType(jobObj.getString("skill_type"));

                                // Skills in the reply are appended without a duplicate check, so a
                                // skill already in the section appears twice if the reply repeats
                                // it. group is the object already stored at position 3, so the set
                                // that follows stores the same reference back.
                                group.sections.get(0).skills.add(item);
                            }

                            // Update navigation items in profile
                            mNavigationItems = UserData.navigationItems;

                            (mNavigationItems).set(3, group);
                        }
                    } else if (Navigator.dataManager.apiName.equals("updateSkill")) {
                        Integer cIndex = 0;

                        JSONArray childArray = response.getJSONArray("data");

                        if (childArray != null) {
                            Integer selIndex = -1;
                            // Only the first element of data is used; an empty array throws
                            // JSONException, which leaves sendRequest.
                            JSONObject jobObj = childArray.getJSONObject(0);
                            ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                            // Linear search by skill_id for the first matching skill in the
                            // section.
                            for (cIndex = 0; cIndex < mNavigationItems.get(3).sections.get(0).skills.size(); cIndex = cIndex + 1) {
                                mNavigationItems = UserData.navigationItems;
                                SkillItem skillItem = mNavigationItems.get(3).sections.get(0).skills.get(cIndex);

                                // Ids are compared as strings, so "7" and "07" do not match.
                                if (jobObj.getString("skill_id").equals(skillItem.getSkillId())) {
                                    selIndex = cIndex;
                                    break;
                                }
                            }

                            SkillItem item = new SkillItem();

                            item.setSkillId(jobObj.getString("skill_id"));
                            item.setSkillAutoId(jobObj.getString("skill_auto_id"));
                            item.setName(jobObj.getString("skill_name"));
                            item.setStatus(jobObj.getString("skill_status"));
                            item.setRate(jobObj.getString("rate"));
                            item.setType(jobObj.getString("skill_type"));

                            // A match is replaced by the item built from the reply; an updated
                            // skill with no match in the section is not added.
                            if (selIndex != -1) {
                                mNavigationItems = UserData.navigationItems;

                                (mNavigationItems).get(3).sections.get(0).skills.set(selIndex, item);
                            }
                        }
                    } else if (Navigator.dataManager.apiName.equals("addlanguage")) {
                        Integer cIndex = 0;

                        JSONArray childArray = response.getJSONArray("data");

                        if (childArray != null) {
                            ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                            // Position 4 is the languages group, the fifth group parseProfile
                            // appends.
                            Navigator.FormGroup group = mNavigationItems.get(4);

                            // Reset to the languages page string; parseLanguages titles the same
                            // group with a different string resource.
                            group.title = Navigator.appContext.getResources().getString(R.string.page_languages);

                            for (cIndex = 0; cIndex < childArray.length(); cIndex = cIndex + 1) {
                                LanguageEntry item = new LanguageEntry();
                                JSONObject jobObj = childArray.getJSONObject(cIndex);

                                item.setLanguageId(jobObj.getString("lang_id"));
                                item.setLanguageAutoId(jobObj.getString("lang_auto_id"));
                                item.setName(jobObj.getString("lang_name"));
                                item.setLevel(jobObj.getString("lang_level"));

                                // Appended without a duplicate check, as with skills.
                                group.sections.get(0).languages.add(item);
                            }

                            // Update navigation items in profile
                            mNavigationItems = UserData.navigationItems;

                            (mNavigationItems).set(4, group);
                        }
                    } else if (Navigator.dataManager.apiName.equals("updatelanguage")) {
                        Integer cIndex = 0;

                        JSONArray childArray = response.getJSONArray("data");

                        if (childArray != null) {
                            Integer selIndex = -1;
                            // Only the first language in the reply is matched, by lang_id, against
                            // the languages section; no match means no change.
                            JSONObject jobObj = childArray.getJSONObject(0);
                            ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;
                            LanguageEntry languageItem;

                            for (cIndex = 0; cIndex < mNavigationItems.get(4).sections.get(0).languages.size(); cIndex = cIndex + 1) {
                                mNavigationItems = UserData.navigationItems;
                                languageItem = mNavigationItems.get(4).sections.get(0).languages.get(cIndex);

                                if (jobObj.getString("lang_id").equals(languageItem.getLanguageId())) {
                                    selIndex = cIndex;
                                    break;
                                }
                            }

                            LanguageEntry item = new LanguageEntry();

                            item.setLanguageId(jobObj.getString("lang_id"));
                            item.setLanguageAutoId(jobObj.getString("lang_auto_id"));
                            item.setName(jobObj.getString("lang_name"));
                            item.setLevel(jobObj.getString("lang_level"));

                            if (selIndex != -1) {
                                mNavigationItems = UserData.navigationItems;

                                (mNavigationItems).get(4).sections.get(0).languages.set(selIndex, item);
                            }
                        }
                    } else if (Navigator.dataManager.apiName.equals("profile")) {
                        // Parsing user data
                        parseProfile(response.getJSONObject("data"));
                    }
                } else if (Navigator.dataManager.resultCode == 51) {
                    // Code 51 logs out and restarts through Navigator and then cancels the running
                    // load task. No response data is parsed, and dataManager is still returned
                    // below.
                    Navigator.logoutAndRestart(Navigator.appContext);
                    Navigator.currentLoadTask.cancel(true);
                }

                // readStream has already closed this stream in its finally block, so this close
                // repeats it; it is reached only when parsing finished without throwing.
                is.close();
            }
        } catch (IOException e) {
            // resultCode 0 marks a network failure, told by the "unreachable" text in place of any
            // message an earlier call left in extraMessage.
            Navigator.dataManager.resultCode = 0;
            // statusCode and statusMessage are not reset here, so they still hold the previous
            // response's values.
            Navigator.dataManager.extraMessage = Navigator.appContext.getResources().getString(R.string.server_unreachable);

            // The printed message is that of the IOException, not an HTTP status; the failure goes
            // to standard error, the debug log and the stack trace output.
            System.err.println("HTTP Status code: " + e.getMessage());
            Log.d(logTag, "API Failure...");
            e.printStackTrace();
        }

        // The same shared dataManager object comes back on every path that gets here, so callers
        // read resultCode, apiName and extraMessage from it.
        return Navigator.dataManager;
    }

    //load UserData
    void loadUserData(JSONObject rootObject, String apiName) throws JSONException {
        // Builds a fresh profile and publishes it before the job lists and userInfo are parsed,
        // because those helpers write through Navigator.userProfile rather than through a
        // parameter.
        try {
            //Build UserData from API response
            UserData userProfile = new UserData();
            JSONObject dataJson;

            dataJson = rootObject.getJSONObject("data");

            // For a heartbeat the id comes from customerPrefs rather than from the reply.
            if (apiName.equals("heartbeat")) {
                userProfile.setUserId(Navigator.customerPrefs.getString("userId", ""));
            } else {
                // Login and register replies must carry data.user_id; a missing key throws before
                // anything is published.
                userProfile.setUserId(dataJson.getString("user_id"));

                // commit writes synchronously, so the id is stored before the next request reads
                // it for the user_id header.
                Navigator.customerPrefs.edit().putString("userId", dataJson.getString("user_id")).commit();
            }

            // userProfile is published before the job lists and profile are parsed. A missing
            // section leaves it partly filled, so the catch below fails the call with the error.
            Navigator.userProfile = userProfile;

            // Unserializing active jobs
            JSONObject activeJobsArray = rootObject.getJSONObject("data").getJSONObject("activeJobs");
            // activeJobs, savedJobs and matchedJobs must each be present, since getJSONObject
            // throws on a missing key before parseJobList can run; parseJobList then swallows its
            // own parse errors.
            if (activeJobsArray != null) {
                parseJobList(activeJobsArray, "active");
            }

            // Unserializing saved jobs
            JSONObject savedJobsArray = rootObject.getJSONObject("data").getJSONObject("savedJobs");
            if (savedJobsArray != null) {
                parseJobList(savedJobsArray, "saved");
            }

            // Unserializing matched jobs
            JSONObject matchedJobsArray = rootObject.getJSONObject("data").getJSONObject("matchedJobs");
            if (matchedJobsArray != null) {
                parseJobList(matchedJobsArray, "matched");
            }

            // Parsing user data
            parseProfile(rootObject.getJSONObject("data").getJSONObject("userInfo"));

        } catch (JSONException jErr) {
            // The JSONException passes on to sendRequest's caller, and the profile stays published
            // with whatever was parsed before the error.
            throw jErr;
        }
    }

    /** Parse user profile data */
    void parseProfile(JSONObject profileJson) {
        // Parses userInfo in a fixed order: basic details, personal fields, education, experience,
        // skills, languages, score. Each form helper appends one group, and the update branches in
        // sendRequest expect personal info, education, experience, skills and languages at
        // positions 0 to 4. Any exception ends the parse silently, skipping every later step.
        try {
            // basic is optional, and each of its keys is copied only when present, so absent keys
            // leave the details object's defaults.
            if (profileJson.has("basic")) {
                JSONObject basicJson = profileJson.getJSONObject("basic");

                pk.meltatec.shbcareers.model.ApplicantDetails appDetails = new pk.meltatec.shbcareers.model.ApplicantDetails();

                if (basicJson.has("user_id")) appDetails.setUserId(basicJson.getString("user_id"));
                if (basicJson.has("email_address")) appDetails.setEmail(basicJson.getString("email_address"));
                if (basicJson.has("fullName")) appDetails.setFullName(basicJson.getString("fullName"));
                if (basicJson.has("city")) appDetails.setCity(basicJson.getString("city"));
                if (basicJson.has("country")) appDetails.setCountry(basicJson.getString("country"));
                if (basicJson.has("firstname")) appDetails.setFirstName(basicJson.getString("firstname"));
                if (basicJson.has("lastname")) appDetails.setLastName(basicJson.getString("lastname"));
                if (basicJson.has("mobile")) appDetails.setPhone(basicJson.getString("mobile"));
                // jobTitle and photo are copied both into the details and onto the profile itself.
                if (basicJson.has("jobTitle")) {
                    appDetails.setJobTitle(basicJson.getString("jobTitle"));

                    Navigator.userProfile.setJobTitle(basicJson.getString("jobTitle"));
                }
                if (basicJson.has("jobCompany")) appDetails.setCompany(basicJson.getString("jobCompany"));
                if (basicJson.has("photo")) {
                    appDetails.setPhoto(basicJson.getString("photo"));

                    Navigator.userProfile.setPhoto(basicJson.getString("photo"));
                }

                // The details object replaces any previous one on the profile, even when basic
                // holds only some keys.
                Navigator.userProfile.setDetails(appDetails);
            }

            // profile is required; if it is missing, getJSONArray throws and the catch ends the
            // parse with no form groups added at all.
            JSONArray fieldsArray = profileJson.getJSONArray("profile");
            parseProfileFields(fieldsArray);

            // Education is skipped when the server sends JSON null; no education group is appended
            // then, and every later group moves up one position.
            if (!profileJson.getString("education").equals("null")) {
                // A totalEducation of "0" means education is an object whose fields array
                // describes an empty form; any other count means education is an array of records,
                // each with its own fields.
                if (profileJson.getString("totalEducation").equals("0")) {
                    JSONArray objectArray = profileJson.getJSONObject("education").getJSONArray("fields");
                    parseEducationList(objectArray, false);
                } else {
                    // Each record becomes its own section within one education group.
                    JSONArray objectArray = profileJson.getJSONArray("education");
                    parseEducation(objectArray, false);
                }
            }

            // Same rule for experience: JSON null adds no group, a count of "0" gives the blank
            // form, and any other count gives an array of records.
            if (!profileJson.getString("experience").equals("null")) {
                if (profileJson.getString("totalExperience").equals("0")) {
                    JSONArray objectArray = profileJson.getJSONObject("experience").getJSONArray("fields");
                    parseExperienceList(objectArray, false);
                } else {
                    JSONArray objectArray = profileJson.getJSONArray("experience");
                    parseExperience(objectArray, false);
                }
            }

            // skills and languages are required arrays; a missing one throws and stops the parse
            // before the score is read.
            JSONArray skillsArray = profileJson.getJSONArray("skills");
            parseSkills(skillsArray);

            JSONArray languagesArray = profileJson.getJSONArray("languages");
            parseLanguages(languagesArray);

            // Profile completeness score
            Double intDbl = profileJson.getDouble("score");
            // The score is read as a double and truncated toward zero, so 72.9 becomes 72.
            Navigator.userProfile.setProfileCompletion(intDbl.intValue());
        } catch (Exception ex) {

        }
    }

    /** Parse list of user jobs */
    void parseJobList(JSONObject jobListJson, String jobType) {
        // Updates the profile count for the given type, then appends that type's jobs. Errors are
        // swallowed, leaving whatever was added before the failure.
        try {
            if (jobType.equals("active")) {
                // all_app_jobs is stored as one unsplit string, when present and not JSON null.
                if (jobListJson.has("all_app_jobs")) {
                    String allJobs = jobListJson.getString("all_app_jobs");

                    if (!allJobs.equals("null"))
                        Navigator.userProfile.setAppliedJobIds(allJobs);
                }
                if (jobListJson.has("totJobs")) {
                    String totJobs = jobListJson.getString("totJobs");

                    // A count is written only when it is neither JSON null nor "0", so a zero
                    // total leaves the profile's earlier count untouched. A non-numeric count
                    // throws inside Integer.valueOf, and the catch then skips the job list too.
                    if (!totJobs.equals("null") && !totJobs.equals("0"))
                        Navigator.userProfile.setActiveJobsCount(Integer.valueOf(totJobs));
                }
            } else if (jobType.equals("matched")) {
                if (jobListJson.has("totJobs")) {
                    String totJobs = jobListJson.getString("totJobs");

                    if (!totJobs.equals("null") && !totJobs.equals("0"))
                        Navigator.userProfile.setMatchedJobsCount(Integer.valueOf(totJobs));
                }
            } else if (jobType.equals("saved")) {
                if (jobListJson.has("totJobs")) {
                    String totJobs = jobListJson.getString("totJobs");

                    if (!totJobs.equals("null") && !totJobs.equals("0"))
                        Navigator.userProfile.setSavedJobCount(Integer.valueOf(totJobs));
                }
            }

            // jobs is checked as text first because org.json yields "null" for a JSON null, which
            // getJSONArray would reject.
            if (!jobListJson.getString("jobs").equals("null")) {
                JSONArray jobsArray = jobListJson.getJSONArray("jobs");

                if (jobsArray != null) {
                    for (int i = 0; i < jobsArray.length(); i++) {
                        JSONObject jobObj = jobsArray.getJSONObject(i);
                        JobItem job = new JobItem();

                        job.setJobId(jobObj.getString("jid"));
                        job.setTitle(jobObj.getString("title"));
                        job.setApplyBy(jobObj.getString("applyBy"));
                        job.setCompany(jobObj.getString("company"));
                        job.setCity(jobObj.getString("city"));

                        // A jobType other than active, matched or saved builds the items but
                        // stores none of them.
                        if (jobType.equals("active")) {
                            Navigator.userProfile.addActiveJob(job);
                        } else if (jobType.equals("matched")) {
                            Navigator.userProfile.addMatchedJob(job);
                        } else if (jobType.equals("saved")) {
                            Navigator.userProfile.addSavedJob(job);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /** Parse required profile fields */
    void parseProfileFields(JSONArray fieldsArray) {
        // Builds the personal information group as one section whose fields keep the server's
        // order. The catch is outside the loop, so a single bad field drops the whole group and no
        // personal group is appended.
        if (fieldsArray != null) {
            try {
                Navigator.FormGroup personalSection = new Navigator.FormGroup();
                Navigator.FormSection section1 = new Navigator.FormSection();

                personalSection.title = Navigator.appContext.getResources().getString(R.string.page_personalinfo);
                // The section is titled "1" rather than by a record id, unlike education and
                // experience sections.
                section1.setTitle("1");

                // Each field is added at the end of its pass, which lets later fields look up
                // earlier ones by name.
                for (Integer cIndex = 0; cIndex < fieldsArray.length(); cIndex = cIndex + 1) {
                    JSONObject fieldObj = fieldsArray.getJSONObject(cIndex);
                    ProfileField field = new ProfileField();

                    field.setIsOptional(fieldObj.getString("is_optional"));
                    field.setInputType(pk.meltatec.shbcareers.Navigator.getInputType(fieldObj.getString("input_type")));
                    field.setType(fieldObj.getString("view_type"));
                    field.setLabel(fieldObj.getString("caption"));
                    field.setName(fieldObj.getString("name"));
                    field.setHint(fieldObj.getString("hint"));

                    // userInfo is either an object with value and id or a plain value;
                    // optJSONObject returns null for the plain case, which is handled after the
                    // visibility checks.
                    JSONObject userInfoObj = fieldObj.optJSONObject("userInfo");

                    // NIC and iqamastatus visibility depends on the nationality and country fields
                    // already added to this section, so those must come earlier in the array; if
                    // nationality has not been seen yet, visibility is left at the field's
                    // default.
                    if (fieldObj.getString("name").equals("NIC")) {
                        Integer nationalityIndex = indexOfField(section1.items, "nationality");
                        Integer countryIndex = indexOfField(section1.items, "country");

                        // countryIndex is not checked here; if country is absent while nationality
                        // is present, the get throws and the catch drops the whole group.
                        if (nationalityIndex != null) {
                            // The comparisons use getDefaultValue, which holds the selected option
                            // id taken from userInfo.id, not the display text.
                            String nationality = section1.items.get(nationalityIndex).getDefaultValue();
                            String country = section1.items.get(countryIndex).getDefaultValue();

                            // Check if nationality or country is saudi
                            if (nationality.equals("86") || section1.items.get(nationalityIndex).getDefaultValue().equals("86") || country.equals("86") || section1.items.get(countryIndex).getDefaultValue().equals("86")) {
                                String selValue = Navigator.appContext.getResources().getString(R.string.enter);
                                String placeholder = Navigator.appContext.getResources().getString(R.string.saudiId);

                                field.setVisible(true);
                                field.setLabel(placeholder);
                                field.setHint(selValue + " " + placeholder);
                            } else {
                                // Otherwise only nationality decides: "79" shows the field with
                                // the label and hint from the server unchanged, and anything else
                                // hides it.
                                if (nationality.equals("79")) {
                                    field.setVisible(true);
                                } else {
                                    field.setVisible(false);
                                }
                            }
                        }
                    } else if (fieldObj.getString("name").equals("iqamastatus")) {
                        // Looked up the same way as for NIC, so this field too depends on
                        // nationality and country coming earlier in the array.
                        Integer nationalityIndex = indexOfField(section1.items, "nationality");
                        Integer countryIndex = indexOfField(section1.items, "country");

                        if (nationalityIndex != null) {
                            String nationality = section1.items.get(nationalityIndex).getDefaultValue();
                            String country = section1.items.get(countryIndex).getDefaultValue();

                            // Shown for non-saudi nationals whose country is saudi
                            if (!nationality.equals("86") && country.equals("86")) {
                                field.setVisible(true);
                            } else {
                                field.setVisible(false);
                            }
                        }
                    }

                    // With an object, value is the display text and id the stored key; with a
                    // plain value, both are set to the same text.
                    if (userInfoObj != null) {
                        field.setValue(userInfoObj.getString("value"));
                        field.setDefaultValue(userInfoObj.getString("id"));
                    } else {
                        field.setValue(fieldObj.getString("userInfo"));
                        field.setDefaultValue(fieldObj.getString("userInfo"));
                    }

                    String listName = fieldObj.getString("name");

                    // Populate dropdown
                    if (fieldObj.getString("view_type").equals("dropdown") && Navigator.listFieldNames.contains(listName)) {
                        // Cities are loaded for the user's country, or for Navigator.defaultCountryId when
                        // none is set, so a later city dropdown lists the right cities.
                        if (listName.equals("country")) {
                            JSONObject userCountryObj = fieldObj.optJSONObject("country");

                            if (userCountryObj != null) {
                                Navigator.loadCities(userCountryObj.getString("id"));
                            } else {
                                Navigator.loadCities(Navigator.defaultCountryId);
                            }
                        }

                        // Option lists are fresh copies of the Navigator caches, taken after the
                        // city load above, so changing a field's options never changes the cache.
                        field.setOptionIds(getDropdownValues(listName, "id"));
                        field.setOptionLabels(getDropdownValues(listName, "name"));
                    } else if (!fieldObj.getString("metadata").equals("null") && !fieldObj.getString("metadata").equals("")) {
                        JSONArray metadataArray = fieldObj.getJSONArray("metadata");
                        String selValue = "-100";

                        // Inline options start with the "-100" placeholder and a label made of the
                        // select string and the caption. For metadata with ids a and b, the ids
                        // become "-100", a, b, and the labels the placeholder label followed by
                        // the two names.
                        field.addOptionId(selValue);
                        field.addOptionLabel(Navigator.appContext.getResources().getString(R.string.select) + " " + fieldObj.getString("caption"));

                        for (Integer cIndex2 = 0; cIndex2 < metadataArray.length(); cIndex2 = cIndex2 + 1) {
                            field.addOptionId(metadataArray.getJSONObject(cIndex2).getString("id"));
                            field.addOptionLabel(metadataArray.getJSONObject(cIndex2).getString("name"));
                        }
                    }

                    section1.items.add(field);
                }

                // The group is appended to the end of navigationItems, and parseProfile calls this
                // first among the form helpers.
                personalSection.sections.add(section1);

                // Update navigation items in profile
                ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                (mNavigationItems).add(personalSection);


            } catch (Exception fieldErr) {
            }
        }
    }

    /** Check field identifier in array */
    public Integer indexOfField(ArrayList<ProfileField> items, String matchKey) {
        // Returns the position of the first field whose name equals matchKey, or null when none
        // matches, so callers must handle null.
        Integer retIndex = null;
        Integer cIndex2 = 0;

        while (cIndex2 < items.size()) {
            ProfileField currentListItem = items.get(cIndex2);
            String fieldName = currentListItem.getName();

            // Names are compared exactly and case-sensitively.
            if (fieldName.equals(matchKey)) {
                retIndex = cIndex2;
                break;
            }

            cIndex2 = cIndex2 + 1;
        }

        return retIndex;
    }

    /** Parse multiple education records of user */
    void parseEducation(JSONArray eduArray, Boolean replace) {
        // Builds one section per education record, titled with edu_id. With replace false the full
        // group is appended to navigationItems; with replace true only the last record's section
        // is added to the group at position 1.
        Integer cIndex = 0;

        if (eduArray != null) {
            try {
                Navigator.FormGroup educationSection = new Navigator.FormGroup();
                // section1 outlives the loop so that replace mode can use the last record built.
                Navigator.FormSection section1 = null;

                educationSection.title = Navigator.appContext.getResources().getString(R.string.page_education);

                for (cIndex = 0; cIndex < eduArray.length(); cIndex = cIndex + 1) {
                    // A new section for each record, so fields of different records never mix.
                    section1 = new Navigator.FormSection();

                    JSONObject eduObj = eduArray.getJSONObject(cIndex);

                    section1.setTitle(eduObj.getString("edu_id"));

                    JSONArray fieldsArray = eduObj.getJSONArray("fields");

                    for (Integer fieldIndex = 0; fieldIndex < fieldsArray.length(); fieldIndex = fieldIndex + 1) {
                        JSONObject fieldObj = fieldsArray.getJSONObject(fieldIndex);
                        ProfileField field = new ProfileField();

                        field.setIsOptional(fieldObj.getString("is_optional"));
                        field.setInputType(pk.meltatec.shbcareers.Navigator.getInputType(fieldObj.getString("input_type")));
                        field.setType(fieldObj.getString("view_type"));
                        field.setLabel(fieldObj.getString("caption"));
                        field.setName(fieldObj.getString("name"));
                        field.setHint(fieldObj.getString("hint"));
                        // Record fields start visible; only eduGradeOutOf may be hidden below.
                        field.setVisible(true);

                        JSONObject userInfoObj = fieldObj.optJSONObject("userInfo");

                        if (userInfoObj != null) {
                            field.setValue(userInfoObj.getString("value"));
                            field.setDefaultValue(userInfoObj.getString("id"));
                        } else {
                            field.setValue(fieldObj.getString("userInfo"));
                            field.setDefaultValue(fieldObj.getString("userInfo"));
                        }

                        String eduType = fieldObj.getString("name");

                        // Populate dropdown
                        if (fieldObj.getString("view_type").equals("dropdown") && Navigator.listFieldNames.contains(eduType)) {
                            // A city dropdown loads cities for the id of the field's city object,
                            // or for the default country when there is none, before its options
                            // are copied.
                            if (eduType.equals("city")) {
                                JSONObject userCityObj = fieldObj.optJSONObject("city");

                                if (userCityObj != null) {
                                    Navigator.loadCities(userCityObj.getString("id"));
                                } else {
                                    Navigator.loadCities(Navigator.defaultCountryId);
                                }
                            } else if (eduType.equals("eduGradeType")) {
                                // A grade-type dropdown loads result values for the field's
                                // userInfo text before its options are copied.
                                Navigator.loadResultValues(fieldObj.getString("userInfo"), 5);
                            } else if (eduType.equals("eduGradeOutOf")) {
                                // eduGradeOutOf is shown only when the field just before it holds
                                // "GPA" as its value. It must not be the first field: index -1
                                // throws, and the catch drops every record.
                                JSONObject previousFieldObj = fieldsArray.getJSONObject(fieldIndex - 1);
                                JSONObject previousUserInfoObj = previousFieldObj.optJSONObject("userInfo");
                                String previousValue;

                                if (previousUserInfoObj != null) {
                                    previousValue = previousUserInfoObj.getString("value");
                                } else {
                                    previousValue = previousFieldObj.getString("userInfo");
                                }

                                if (previousValue.equals("GPA")) {
                                    field.setVisible(true);
                                } else {
                                    field.setVisible(false);
                                }
                            }

                            // eduGradeOutOf options come from the out-of cache whether or not the
                            // field is visible.
                            field.setOptionIds(getDropdownValues(eduType, "id"));
                            field.setOptionLabels(getDropdownValues(eduType, "name"));
                        } else if (!fieldObj.getString("metadata").equals("null") && !fieldObj.getString("metadata").equals("")) {
                            JSONArray metadataArray = fieldObj.getJSONArray("metadata");
                            String selValue = "-100";

                            field.addOptionId(selValue);
                            field.addOptionLabel(Navigator.appContext.getResources().getString(R.string.select) + " " + fieldObj.getString("caption"));

                            for (Integer cIndex2 = 0; cIndex2 < metadataArray.length(); cIndex2 = cIndex2 + 1) {
                                field.addOptionId(metadataArray.getJSONObject(cIndex2).getString("id"));
                                field.addOptionLabel(metadataArray.getJSONObject(cIndex2).getString("name"));
                            }
                        }

                        section1.items.add(field);
                    }

                    // Every record's section goes into the new group, which is left unused in
                    // replace mode.
                    educationSection.sections.add(section1);
                }


                // In replace mode only the last parsed record (section1) is added to the existing
                // education group at index 1. A blankForm group holds only the empty form from
                // parseEducationList, so it is cleared and collapsed before the real record goes
                // in.
                if (replace == true) {
                    if (UserData.navigationItems.get(1).blankForm) {
                        UserData.navigationItems.get(1).blankForm = false;
                        UserData.navigationItems.get(1).sections.clear();
                    }

                    // Added after any existing records, so a new record lands at the end of the
                    // education group.
                    UserData.navigationItems.get(1).sections.add(section1);
                } else {
                    // Update navigation items in profile
                    ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                    (mNavigationItems).add(educationSection);
                }
            } catch (Exception ex) {
            }
        }
    }

    /** Parse the empty education form of a user without education records */
    void parseEducationList(JSONArray fieldsArray, Boolean replace) {
        // Builds the single blank education form used when the user has no records, and flags the
        // group as blankForm.
        Integer cIndex = 0;

        if (fieldsArray != null) {
            try {
                Navigator.FormGroup educationSection = new Navigator.FormGroup();
                Navigator.FormSection section1 = new Navigator.FormSection();

                educationSection.title = Navigator.appContext.getResources().getString(R.string.page_education);

                // Unlike parseEducation, fields here are not set visible up front; only
                // eduGradeOutOf gets an explicit visibility.
                for (cIndex = 0; cIndex < fieldsArray.length(); cIndex = cIndex + 1) {
                    JSONObject fieldObj = fieldsArray.getJSONObject(cIndex);
                    ProfileField field = new ProfileField();

                    field.setIsOptional(fieldObj.getString("is_optional"));
                    field.setInputType(pk.meltatec.shbcareers.Navigator.getInputType(fieldObj.getString("input_type")));
                    field.setType(fieldObj.getString("view_type"));
                    field.setLabel(fieldObj.getString("caption"));
                    field.setName(fieldObj.getString("name"));
                    field.setHint(fieldObj.getString("hint"));

                    JSONObject userInfoObj = fieldObj.optJSONObject("userInfo");

                    if (userInfoObj != null) {
                        field.setValue(userInfoObj.getString("value"));
                        field.setDefaultValue(userInfoObj.getString("id"));
                    } else {
                        field.setValue(fieldObj.getString("userInfo"));
                        field.setDefaultValue(fieldObj.getString("userInfo"));
                    }

                    String eduType = fieldObj.getString("name");

                    // Populate dropdown
                    if (fieldObj.getString("view_type").equals("dropdown") && Navigator.listFieldNames.contains(eduType)) {
                        if (eduType.equals("city")) {
                            JSONObject userCityObj = fieldObj.optJSONObject("city");

                            if (userCityObj != null) {
                                Navigator.loadCities(userCityObj.getString("id"));
                            } else {
                                Navigator.loadCities(Navigator.defaultCountryId);
                            }
                        } else if (eduType.equals("eduGradeType")) {
                            Navigator.loadResultValues(fieldObj.getString("userInfo"), 5);
                        } else if (eduType.equals("eduGradeOutOf")) {
                            // Here the visibility test reads the field two positions back, not the
                            // one just before it as in parseEducation. An eduGradeOutOf among the
                            // first two fields throws, and the blank form is dropped.
                            JSONObject previousFieldObj = fieldsArray.getJSONObject(cIndex - 2);
                            JSONObject previousUserInfoObj = previousFieldObj.optJSONObject("userInfo");
                            String previousValue;

                            if (previousUserInfoObj != null) {
                                previousValue = previousUserInfoObj.getString("value");
                            } else {
                                previousValue = previousFieldObj.getString("userInfo");
                            }

                            if (previousValue.equals("GPA")) {
                                field.setVisible(true);
                            } else {
                                field.setVisible(false);
                            }
                        }

                        field.setOptionIds(getDropdownValues(eduType, "id"));
                        field.setOptionLabels(getDropdownValues(eduType, "name"));
                    } else if (!fieldObj.getString("metadata").equals("null") && !fieldObj.getString("metadata").equals("")) {
                        JSONArray metadataArray = fieldObj.getJSONArray("metadata");
                        String selValue = "-100";

                        field.addOptionId(selValue);
                        field.addOptionLabel(Navigator.appContext.getResources().getString(R.string.select) + " " + fieldObj.getString("caption"));

                        for (Integer cIndex2 = 0; cIndex2 < metadataArray.length(); cIndex2 = cIndex2 + 1) {
                            field.addOptionId(metadataArray.getJSONObject(cIndex2).getString("id"));
                            field.addOptionLabel(metadataArray.getJSONObject(cIndex2).getString("name"));
                        }
                    }

                    section1.items.add(field);
                }

                educationSection.sections.add(section1);
                // blankForm marks this group as holding only the blank form. The replace path of
                // parseEducation relies on this flag to clear the form when the first real record
                // arrives.
                educationSection.blankForm = true;

                // Update navigation items in profile
                ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                (mNavigationItems).add(educationSection);
            } catch (Exception ex) {
            }
        }
    }

    /** Parse the empty experience form of a user without experience records */
    void parseExperienceList(JSONArray fieldsArray, Boolean replace) {
        // Experience counterpart of the blank education form: one section, flagged blankForm so
        // that parseExperience's replace path clears it when the first real record arrives.
        if (fieldsArray != null) {
            try {
                Navigator.FormGroup experienceSection = new Navigator.FormGroup();
                Navigator.FormSection section1 = new Navigator.FormSection();

                experienceSection.title = Navigator.appContext.getResources().getString(R.string.page_experience);

                for (Integer cIndex = 0; cIndex < fieldsArray.length(); cIndex = cIndex + 1) {
                    JSONObject fieldObj = fieldsArray.getJSONObject(cIndex);
                    ProfileField field = new ProfileField();

                    field.setIsOptional(fieldObj.getString("is_optional"));
                    field.setInputType(Navigator.getInputType(fieldObj.getString("input_type")));
                    field.setType(fieldObj.getString("view_type"));
                    field.setLabel(fieldObj.getString("caption"));
                    field.setName(fieldObj.getString("name"));
                    field.setHint(fieldObj.getString("hint"));

                    JSONObject userInfoObj = fieldObj.optJSONObject("userInfo");

                    if (userInfoObj != null) {
                        field.setValue(userInfoObj.getString("value"));
                        field.setDefaultValue(userInfoObj.getString("id"));
                    } else {
                        field.setValue(fieldObj.getString("userInfo"));
                        field.setDefaultValue(fieldObj.getString("userInfo"));
                    }

                    String listName = fieldObj.getString("name");

                    // Experience fields refresh only the city cache; the other cached lists are
                    // copied as they stand.
                    if (fieldObj.getString("view_type").equals("dropdown") && Navigator.listFieldNames.contains(fieldObj.getString("name"))) {
                        if (listName.equals("city")) {
                            JSONObject userExpObj = fieldObj.optJSONObject("city");

                            if (userExpObj != null) {
                                Navigator.loadCities(userExpObj.getString("id"));
                            } else {
                                Navigator.loadCities(Navigator.defaultCountryId);
                            }
                        }

                        field.setOptionIds(getDropdownValues(fieldObj.getString("name"), "id"));
                        field.setOptionLabels(getDropdownValues(fieldObj.getString("name"), "name"));
                    } else if (!fieldObj.getString("metadata").equals("null") && !fieldObj.getString("metadata").equals("")) {
                        JSONArray metadataArray = fieldObj.getJSONArray("metadata");
                        String selValue = "-100";

                        field.addOptionId(selValue);
                        field.addOptionLabel(Navigator.appContext.getResources().getString(R.string.select) + " " + fieldObj.getString("caption"));

                        for (Integer cIndex2 = 0; cIndex2 < metadataArray.length(); cIndex2 = cIndex2 + 1) {
                            field.addOptionId(metadataArray.getJSONObject(cIndex2).getString("id"));
                            field.addOptionLabel(metadataArray.getJSONObject(cIndex2).getString("name"));
                        }
                    }

                    section1.items.add(field);
                }

                experienceSection.sections.add(section1);
                experienceSection.blankForm = true;

                // Update navigation items in profile
                ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                (mNavigationItems).add(experienceSection);
            } catch (Exception ex) {
            }
        }
    }

    /** Parse multiple experience records of user */
    void parseExperience(JSONArray expArray, Boolean replace) {
        Integer cIndex = 0;

        // Mirrors parseEducation for experience. Each record becomes a section titled by exp_id
        // and the full group is appended; in replace mode only the last section is added to the
        // group at position 2, after a blank form there is cleared.
        if (expArray != null) {
            try {
                Navigator.FormGroup experienceSection = new Navigator.FormGroup();
                Navigator.FormSection section1 = null;

                experienceSection.title = Navigator.appContext.getResources().getString(R.string.page_experience);

                for (cIndex = 0; cIndex < expArray.length(); cIndex = cIndex + 1) {
                    section1 = new Navigator.FormSection();

                    JSONObject expObj = expArray.getJSONObject(cIndex);

                    // exp_id becomes the section title, which is how a record's section is told
                    // apart from the others.
                    section1.setTitle(expObj.getString("exp_id"));

                    JSONArray fieldsArray = expObj.getJSONArray("fields");

                    for (Integer fieldIndex = 0; fieldIndex < fieldsArray.length(); fieldIndex = fieldIndex + 1) {
                        JSONObject fieldObj = fieldsArray.getJSONObject(fieldIndex);
                        ProfileField field = new ProfileField();

                        field.setIsOptional(fieldObj.getString("is_optional"));
                        field.setInputType(Navigator.getInputType(fieldObj.getString("input_type")));
                        field.setType(fieldObj.getString("view_type"));
                        field.setLabel(fieldObj.getString("caption"));
                        field.setName(fieldObj.getString("name"));
                        field.setHint(fieldObj.getString("hint"));

                        JSONObject userInfoObj = fieldObj.optJSONObject("userInfo");

                        if (userInfoObj != null) {
                            field.setValue(userInfoObj.getString("value"));
                            field.setDefaultValue(userInfoObj.getString("id"));
                        } else {
                            field.setValue(fieldObj.getString("userInfo"));
                            field.setDefaultValue(fieldObj.getString("userInfo"));
                        }

                        String listName = fieldObj.getString("name");

                        // Populate dropdown
                        if (fieldObj.getString("view_type").equals("dropdown") && Navigator.listFieldNames.contains(fieldObj.getString("name"))) {
                            if (listName.equals("city")) {
                                JSONObject userExpObj = fieldObj.optJSONObject("city");

                                if (userExpObj != null) {
                                    Navigator.loadCities(userExpObj.getString("id"));
                                } else {
                                    Navigator.loadCities(Navigator.defaultCountryId);
                                }
                            }

                            field.setOptionIds(getDropdownValues(fieldObj.getString("name"), "id"));
                            field.setOptionLabels(getDropdownValues(fieldObj.getString("name"), "name"));
                        } else if (!fieldObj.getString("metadata").equals("null") && !fieldObj.getString("metadata").equals("")) {
                            JSONArray metadataArray = fieldObj.getJSONArray("metadata");
                            String selValue = "-100";

                            field.addOptionId(selValue);
                            field.addOptionLabel(Navigator.appContext.getResources().getString(R.string.select) + " " + fieldObj.getString("caption"));

                            for (Integer cIndex2 = 0; cIndex2 < metadataArray.length(); cIndex2 = cIndex2 + 1) {
                                field.addOptionId(metadataArray.getJSONObject(cIndex2).getString("id"));
                                field.addOptionLabel(metadataArray.getJSONObject(cIndex2).getString("name"));
                            }
                        }

                        section1.items.add(field);
                    }

                    experienceSection.sections.add(section1);
                }


                if (replace == true) {
                    if (UserData.navigationItems.get(2).blankForm) {
                        UserData.navigationItems.get(2).blankForm = false;
                        UserData.navigationItems.get(2).sections.clear();
                    }

                    // Added after any existing records, so a new experience lands at the end of
                    // the group.
                    UserData.navigationItems.get(2).sections.add(section1);
                } else {
                    // Update navigation items in profile
                    ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                    (mNavigationItems).add(experienceSection);
                }
            } catch (Exception ex) {
                Navigator.dataManager.extraMessage = Navigator.appContext.getResources().getString(R.string.server_unreachable);
            }
        }
    }

    /** Parse user skills */
    void parseSkills(JSONArray jArray) {
        // Puts all skills into one section of a new group appended to navigationItems; this is the
        // group that the addSkill and updateSkill branches later read at position 3.
        Integer cIndex = 0;

        if (jArray != null) {
            try {
                Navigator.FormGroup skillsSection = new Navigator.FormGroup();
                Navigator.FormSection skillsSection1 = new Navigator.FormSection();

                skillsSection.title = Navigator.appContext.getResources().getString(R.string.page_skills);

                for (cIndex = 0; cIndex < jArray.length(); cIndex = cIndex + 1) {
                    SkillItem item = new SkillItem();
                    JSONObject jobObj = jArray.getJSONObject(cIndex);

                    item.setSkillId(jobObj.getString("skill_id"));
                    item.setSkillAutoId(jobObj.getString("skill_auto_id"));
                    item.setName(jobObj.getString("skill_name"));
                    item.setStatus(jobObj.getString("skill_status"));
                    item.setRate(jobObj.getString("rate"));
                    item.setType(jobObj.getString("skill_type"));

                    skillsSection1.skills.add(item);
                }

                // The section and group are added even when there are no skills, so an empty array
                // still yields a group and keeps the later positions in place.
                skillsSection.sections.add(skillsSection1);

                // Update navigation items in profile
                ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                (mNavigationItems).add(skillsSection);
            } catch (Exception ex) {
            }
        }
    }

    /** Parse user languages */
    void parseLanguages(JSONArray jArray) {
        // Same shape as parseSkills for languages; this is the group that addlanguage and
        // updatelanguage read at position 4 and retitle with page_languages.
        if (jArray != null) {
            try {
                Navigator.FormGroup languagesSection = new Navigator.FormGroup();
                Navigator.FormSection languagesSection1 = new Navigator.FormSection();

                languagesSection.title = Navigator.appContext.getResources().getString(R.string.language);

                for (Integer cIndex = 0; cIndex < jArray.length(); cIndex = cIndex + 1) {
                    LanguageEntry item = new LanguageEntry();
                    JSONObject jobObj = jArray.getJSONObject(cIndex);

                    item.setLanguageId(jobObj.getString("lang_id"));
                    item.setLanguageAutoId(jobObj.getString("lang_auto_id"));
                    item.setName(jobObj.getString("lang_name"));
                    item.setLevel(jobObj.getString("lang_level"));

                    languagesSection1.languages.add(item);
                }

                // As with skills, an empty array still yields a group with one empty section.
                languagesSection.sections.add(languagesSection1);

                // Update navigation items in profile
                ArrayList<Navigator.FormGroup> mNavigationItems = UserData.navigationItems;

                mNavigationItems.add(languagesSection);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Lines are rejoined with '\n', so the result always ends in a newline. An IOException
     * mid-read reaches the caller, and the stream is closed either way.
     */
    private static String readStream(InputStream is) throws IOException {
        // No charset is passed to InputStreamReader, so the platform default is used, which is
        // UTF-8 on Android.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();
        String line;

        try {
            // readLine strips each terminator, \n or \r\n alike, and the loop adds \n back, so
            // carriage returns are lost; JSON parsing does not depend on them.
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
        } finally {
            is.close();
        }

        return sb.toString();
    }

    // Returns a copy of the cached dropdown ids or names for a list field
    ArrayList<String> getDropdownValues(String listName, String valueType) {
        // Copies into a new list on every call, so the option lists given to fields stay separate
        // from the Navigator caches. An unknown listName or valueType yields an empty list.
        ArrayList<String> tempArray = new ArrayList<>();

        if (listName.equals("country")) {
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.countryIds);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.countryNames);
            }
        } else if (listName.equals("salutation")) {
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.salutationValues);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.salutationLabels);
            }
        } else if (listName.equals("city")) {
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.cityIds);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.cityLabels);
            }
        } else if (listName.equals("industry")) {
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.industryIds);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.industryLabels);
            }
        } else if (listName.equals("career_level")) {
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.careerLevelIds);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.careerLevelLabels);
            }
        } else if (listName.equals("eduYear")) {
            // Years serve as both id and label, so the two eduYear lists are identical.
            if (valueType.equals("id")) {
                for (Integer vIndex = 0; vIndex < Navigator.years.size(); vIndex = vIndex + 1) {
                    tempArray.add(Navigator.years.get(vIndex));
                }
            } else if (valueType.equals("name")) {
                for (Integer vIndex = 0; vIndex < Navigator.years.size(); vIndex = vIndex + 1) {
                    tempArray.add(Navigator.years.get(vIndex));
                }
            }
        } else if (listName.equals("eduGradeType")) {
            if (valueType.equals("id")) {
                // The loop runs over the label count while reading ids, so resultTypeIds needs at
                // least as many entries as resultTypeLabels.
                for (Integer vIndex = 0; vIndex < Navigator.resultTypeLabels.size(); vIndex = vIndex + 1) {
                    tempArray.add(Navigator.resultTypeIds.get(vIndex));
                }
            } else if (valueType.equals("name")) {
                for (Integer vIndex = 0; vIndex < Navigator.resultTypeLabels.size(); vIndex = vIndex + 1) {
                    tempArray.add(Navigator.resultTypeLabels.get(vIndex));
                }
            }
        } else if (listName.equals("eduGradeVal")) {
            // Result values are copied as they stand, so they reflect the last result-value load.
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.resultValueIds);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.resultValueLabels);
            }
        } else if (listName.equals("eduGradeOutOf")) {
            if (valueType.equals("id")) {
                tempArray.addAll(Navigator.resultOutOfIds);
            } else if (valueType.equals("name")) {
                tempArray.addAll(Navigator.resultOutOfLabels);
            }
        }

        return tempArray;
    }
}
