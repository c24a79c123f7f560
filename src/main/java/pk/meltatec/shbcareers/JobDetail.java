/*
 * Holder for one job's details. The reply parser fills it through setters, and the detail screen
 * reads the values back through the getters and getShareText.
 */
package pk.meltatec.shbcareers;

/**
 * The details of one job as the jobDetail reply gives them. Text fields start empty; minExperience
 * starts as null and stays null when the server sends none, which the screen shows as
 * "Not Required".
 */
public class JobDetail {

	private String jobId = "";
	private String title = "";
	private String applyBy = "";
	private String company = "";
	private String city = "";
	private String totalPositions = "";
	private String industry = "";
	private String gender = "";
	private String degree = "";
	private String careerLevel = "";
	private String minExperience = null;
	private String description = "";
	/**
	 * A Boolean object, returned as is by isSaved. A caller that unboxes it gets a
	 * NullPointerException if setSaved(null) was called.
	 */
	private Boolean saved = false;
	private String url = "";

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setApplyBy(String applyBy) {
		this.applyBy = applyBy;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setTotalPositions(String totalPositions) {
		this.totalPositions = totalPositions;
	}

	/**
	 * The department (depName) is shown as the job's industry.
	 */
	public void setDepartment(String industry) {
		this.industry = industry;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setRequiredEducation(String degree) {
		this.degree = degree;
	}

	public void setCareerLevel(String careerLevel) {
		this.careerLevel = careerLevel;
	}

	/**
	 * The literal text "null" (a JSON null read through getString) is stored as null.
	 */
	public void setRequiredExperience(String minExperience) {
		// The argument must not be null, because equals is called on it. Any other text, including
		// an empty string, is stored unchanged.
		if (!minExperience.equals("null")) {
			this.minExperience = minExperience;
		} else {
			this.minExperience = null;
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSaved(Boolean saved) {
		this.saved = saved;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJobId() {
		return jobId;
	}

	public String getTitle() {
		return title;
	}

	public String getIndustry() {
		return industry;
	}

	public String getTotalPositions() {
		return totalPositions;
	}

	/**
	 * The location is the city alone; no country is added.
	 */
	public String getLocation() {
		return city;
	}

	public String getGender() {
		return gender;
	}

	public String getDegree() {
		return degree;
	}

	public String getCareerLevel() {
		return careerLevel;
	}

	public String getMinExperience() {
		return minExperience;
	}

	public String getDescription() {
		return description;
	}

	public Boolean isSaved() {
		return saved;
	}

	/**
	 * The text sent with ACTION_SEND, e.g. "Engineer at Acme, Riyadh" and the job's url on the
	 * next line.
	 */
	public String getShareText() {
		// Plain concatenation: an empty company or city still leaves " at " and ", " in the text,
		// and an empty url leaves a trailing line break.
		return title + " at " + company + ", " + city + "\n" + url;
	}
}
