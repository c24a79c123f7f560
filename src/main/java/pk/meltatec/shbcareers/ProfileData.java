/*
 * Plain holder of a profile as public strings plus a Double rating, all starting empty or 0.0.
 * Because the fields are public, callers can set them directly or through the setters. reset
 * returns every field to its starting value.
 */
package pk.meltatec.shbcareers;

public class ProfileData {
	public String name = "";
	public String summary = "";
	public String industry = "";
	public String location = "";
	/**
	 * rating is a boxed Double, so a direct write can store null. reset puts back 0.0.
	 */
	public Double rating = 0.0;
	public String company = "";
	public String startDate = "";
	public String endDate = "";
	public String profileUrl = "";
    public String pictureUrl = "";
	public String email = "";
	public String phone = "";
	public String firstName = "";
	public String lastName = "";
	public String accessToken = "";
	/**
	 * The constructor repeats the field initializers for seven fields. The remaining fields keep
	 * their declared empty values.
	 */
	public ProfileData() {
		setName("");
		setSummary("");
		setIndustry("");
		setLocation("");
		setCompany("");
		setStartDate("");
		setEndDate("");
	}

	/**
	 * All fifteen fields are cleared, including rating and accessToken, giving the same state as a
	 * new instance.
	 */
	public void reset() {
		name = "";
		summary = "";
		industry = "";
		location = "";
		rating = 0.0;
		company = "";
		startDate = "";
		endDate = "";
		profileUrl = "";
		pictureUrl = "";
		email = "";
		phone = "";
		firstName = "";
		lastName = "";
		accessToken = "";
	}

	public void setName(String value) {
		name = value;
	}
	public void setSummary(String value) {
		summary = value;
	}
	public void setIndustry(String value) {
		industry = value;
	}
	public void setLocation(String value) {
		location = value;
	}
	public void setCompany(String value) {
		company = value;
	}
	public void setStartDate(String value) {
		startDate = value;
	}
	public void setEndDate(String value) {
		endDate = value;
	}
	public void setProfileUrl(String value) {
		profileUrl = value;
	}
	public void setPictureUrl(String value) {
		pictureUrl = value;
	}
	public void setEmail(String value) {
		email = value;
	}
	public void setFirstName(String value) {
		firstName = value;
	}
	public void setLastName(String value) {
		lastName = value;
	}
	public void setAccessToken(String value) {
		accessToken = value;
	}

	public String getProfileUrl() {
		return profileUrl;
	}
	public String getEmail() {
		return email;
	}
	/**
	 * phone has no setter, so it changes only through a direct field write or reset.
	 */
	public String getPhone() {
		return phone;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
}
