/*
 * Holds one event's text fields, each starting as an empty string, with a setter for each field
 * and getters for name, title, note, description and start date. Jobs go through addJob into one
 * static list that every instance shares.
 */
package pk.meltatec.shbcareers;

import java.util.ArrayList;

public class EventInfo {

	private String id = "";
	private String code = "";
	private String name = "";
	private String title = "";
	private String description = "";
	private String status = "";
	private String detail = "";
	private String note = "";
	private String startDate = "";
	private String type = "";
	private String city = "";
	private String country = "";
	private String company = "";

	/**
	 * Static, so this is a single list for the whole process: anything reading EventInfo.jobs sees
	 * the jobs added through any instance.
	 */
	public static ArrayList<JobItem> jobs = new ArrayList<JobItem>();

	/**
	 * Every construction clears the shared jobs, wiping items added through any earlier
	 * instance. note is not reset here.
	 */
	public EventInfo() {
		setEventId("");
		setName("");
		setCode("");
		setTitle("");
		setTitle("");
		setDescription("");
		setStatus("");
		setDetail("");
		jobs.clear();
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the value stored by setStartDate, since there is no separate date field.
	 */
	public String getDate() {
		return startDate;
	}

	public void setEventId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Appends to the shared static list rather than to a per-instance one, and does not filter out
	 * duplicates or null.
	 */
	public void addJob(JobItem jobItem) {
		jobs.add(jobItem);
	}

}
