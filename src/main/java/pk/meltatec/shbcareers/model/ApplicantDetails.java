/*
 * Mutable holder for an applicant's contact, job, location and profile text, written through
 * setters and read through getters. Nothing is checked or derived: each field starts null and
 * returns exactly what its setter last stored, including null or empty text.
 */
package pk.meltatec.shbcareers.model;

public class ApplicantDetails {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String jobTitle;
    private String company;
    private String city;
    private String region;
    private String country;
    private String zipCode;
    private String notes;
    private String userId;
    /**
     * Stored apart from firstName and lastName; nothing here joins them or keeps them in step.
     */
    private String fullName;
    /**
     * Read back through getPictureUrl rather than a getter named after this field.
     */
    private String photo;
    /**
     * Identifiers are kept as strings beside the country and city names; no code here links an id
     * to its name.
     */
    private String countryId;
    private String cityId;
    /**
     * Held as text, so a caller comparing ratings numerically must parse it first.
     */
    private String rating;

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getRegion() {
        return region;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns the fullName field as given to setFullName, not firstName and lastName combined;
     * null until that setter runs.
     */
    public String getName() {
        return fullName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns whatever setPhoto stored, unchanged.
     */
    public String getPictureUrl() {
        return photo;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getRating() {
        return rating;
    }

}
