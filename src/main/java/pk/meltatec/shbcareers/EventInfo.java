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

	/**
	 * Static, so all instances share one list.
	 */
	public static ArrayList<JobItem> entries = new ArrayList<JobItem>();

	/**
	 * Every construction clears the shared entries, wiping items added through any earlier
	 * instance. note is not reset here.
	 */
	public EventInfo() {
		setId("");
		setName("");
		setCode("");
		setTitle("");
		setTitle("");
		setDescription("");
		setStatus("");
		setDetail("");
		entries.clear();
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

	public void setId(String id) {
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

	public void addEntry(JobItem jobItem) {
		entries.add(jobItem);
	}

}
