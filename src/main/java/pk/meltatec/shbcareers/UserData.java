/*
 * Keeps the signed-in user's job lists, applied-job ids, navigation groups and job counts in
 * static fields, with a few per-user values in instance fields. Getters hand out the static lists
 * themselves and setters overwrite or append, so any caller sees every other caller's changes.
 * Many accessor names differ from the fields they touch: getUserId reads title, getPhoto reads
 * location and getCompletion reads pageNumber. The applied-job ids live in tags, and the four
 * counts live in minValue, maxValue, offset and limit. The constructor and reset both clear shared
 * lists, so when an instance is created matters.
 */
package pk.meltatec.shbcareers;

import java.util.ArrayList;
import java.util.Arrays;
import pk.meltatec.shbcareers.model.ApplicantDetails;

/**
 * Holds the signed-in user's data. Everything declared static is shared by every instance, so
 * changes made through one UserData are seen by all of them.
 */
public class UserData {
    /**
     * These lists are never replaced, only cleared and refilled, so references handed out by the
     * getters remain valid.
     */
    public static ArrayList<JobItem> jobItems = new ArrayList<JobItem>();
    /**
     * These lists are filled by their add methods and emptied by reset. The constructor clears
     * matchedJobs and activeJobs but leaves appliedJobs and searchedJobs alone.
     */
    public static ArrayList<JobItem> matchedJobs = new ArrayList<JobItem>();
    public static ArrayList<JobItem> activeJobs = new ArrayList<JobItem>();
    public static ArrayList<JobItem> appliedJobs = new ArrayList<JobItem>();
    public static ArrayList<JobItem> searchedJobs = new ArrayList<JobItem>();
    public static ArrayList<String> tags = new ArrayList<String>();

    public static ArrayList<Navigator.FormGroup> navigationItems = new ArrayList<Navigator.FormGroup>();

    /**
     * Shared job counts. They start at 0 and only reset() puts them back to 0.
     */
    public static Integer minValue = 0;
    /**
     * maxValue is read as the saved job count, offset as the matched job count and limit as the
     * search job count.
     */
    public static Integer maxValue = 0;
    public static Integer offset = 0;
    public static Integer limit = 0;

    /**
     * Per-instance fields; unlike the lists, each UserData has its own copy.
     */
    private String title = "";
    /**
     * setJobTitle writes keyword; no getter here returns it.
     */
    private String keyword = "";
    private ApplicantDetails details = new ApplicantDetails();
    private String location = "";
    /**
     * Holds the profile completion given to setProfileCompletion and returned by getCompletion.
     */
    private Integer pageNumber = 0;

    /**
     * Creating an instance empties jobItems, matchedJobs, activeJobs and navigationItems for every
     * holder. Industry, experience, tags and the numeric bounds keep their values.
     */
    public UserData () {
        super();
        // These calls set title and location to "", the values their declarations already give
        // them.
        setUserId("");
        setPhoto("");

        jobItems.clear();
        matchedJobs.clear();
        activeJobs.clear();
        navigationItems.clear();
    }

    public ApplicantDetails getDetails() {
        return details;
    }

    public void setDetails(ApplicantDetails details) {
        this.details = details;
    }

    public void setJobTitle(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns all shared and instance state to its starting values, except details.
     */
    public void reset() {
        title = "";
        location = "";
        keyword = "";
        pageNumber = 0;
        jobItems.clear();
        matchedJobs.clear();
        activeJobs.clear();
        appliedJobs.clear();
        searchedJobs.clear();
        tags.clear();
        navigationItems.clear();
        minValue = 0;
        maxValue = 0;
        offset = 0;
        limit = 0;
    }

    public Integer getCompletion() {
        return pageNumber;
    }

    public String getUserId() {
        return title;
    }

    public String getPhoto() {
        return location;
    }

    /**
     * Returns the shared list itself, so a caller's add or clear changes the state for everyone.
     */
    public ArrayList<JobItem> getJobItems() {
        return jobItems;
    }

    public ArrayList<JobItem> getMatchedJobs() {
        return matchedJobs;
    }

    public ArrayList<JobItem> getActiveJobs() {
        return activeJobs;
    }

    public ArrayList<JobItem> getAppliedJobs() {
        return appliedJobs;
    }

    public ArrayList<JobItem> getSearchedJobs() {
        return searchedJobs;
    }

    public ArrayList<Navigator.FormGroup> getNavigationItems() {
        return navigationItems;
    }

    public ArrayList<String> getAppliedJobIds() {
        return tags;
    }

    public Integer getActiveJobsCount() {
        return minValue;
    }

    public Integer getSavedJobCount() {
        return maxValue;
    }

    public Integer getMatchedJobsCount() {
        return offset;
    }

    public Integer getSearchJobsCount() {
        return limit;
    }

    public void setProfileCompletion(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setUserId(String title) {
        this.title = title;
    }

    public void setPhoto(String location) {
        this.location = location;
    }

    /**
     * Replaces the tags rather than appending. Null clears them. Spaces are kept: "a, b" gives "a"
     * and " b". Trailing empties are dropped: "a,b," gives two tags.
     */
    public void setAppliedJobIds(String tagList) {
        if (tagList != null) {
            tags.clear();
            // An empty tagList is not cleared to nothing: "" splits into one element, so tags then
            // holds a single empty tag.
            tags.addAll(Arrays.asList(tagList.split(",")));
        } else {
            tags.clear();
        }
    }

    /**
     * Duplicates are allowed; tags are added without any check.
     */
    public void addAppliedJob(String tag) {
        tags.add(tag);
    }

    public void addSavedJob(JobItem item) {
        // Saved jobs go to jobItems, the list getJobItems returns and the constructor clears.
        jobItems.add(item);
    }

    public void addMatchedJob(JobItem item) {
        matchedJobs.add(item);
    }

    public void addActiveJob(JobItem item) {
        activeJobs.add(item);
    }

    /**
     * Shares its name with addAppliedJob(String), but this overload fills appliedJobs, not the
     * applied-job ids in tags.
     */
    public void addAppliedJob(JobItem item) { appliedJobs.add(item); };

    public void addSearchJob(JobItem item) { searchedJobs.add(item); };

    public void setActiveJobsCount(Integer value) {
        // Each count setter overwrites the shared value for every instance until the next set or
        // reset.
        minValue = value;
    }

    public void setSavedJobCount(Integer value) {
        maxValue = value;
    }

    public void setMatchedJobsCount(Integer value) {
        offset = value;
    }

    public void setSearchJobsCount(Integer value) {
        limit = value;
    }
}
