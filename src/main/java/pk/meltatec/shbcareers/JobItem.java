/*
 * Plain holder for one job row. Setters take the reply's values, and the list reads back id, title
 * and city.
 */
package pk.meltatec.shbcareers;

/**
 * One row of a job list (matched, saved, applied, all, searched or an event's jobs). Fields start
 * empty; created is only sent with an event's jobs.
 */
public class JobItem {

	private String jobId = "";
	private String title = "";
	private String applyBy = "";
	private String company = "";
	private String city = "";
	private String created = "";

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

	public void setCreated(String created) {
		this.created = created;
	}

	public String getJobId() {
		return jobId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Lists show the row's city alone; company, applyBy and created have no getter here.
	 */
	public String getCity() {
		return city;
	}
}
