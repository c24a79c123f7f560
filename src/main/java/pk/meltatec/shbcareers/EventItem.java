/*
 * Plain holder for one event row. Setters fill it from a server reply, and the list reads back id,
 * type, title, city and start date through the getters.
 */
package pk.meltatec.shbcareers;

/**
 * One row of the events listing. Fields start empty.
 */
public class EventItem {

	private String eventId = "";
	private String type = "";
	private String title = "";
	private String city = "";
	private String country = "";
	private String startDate = "";
	private String company = "";

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getId() {
		return eventId;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The venue city, shown after the title in the list.
	 */
	public String getLocation() {
		return city;
	}

	/**
	 * Returns startDate exactly as it was set; no date formatting happens here.
	 */
	public String getDate() {
		return startDate;
	}
}
