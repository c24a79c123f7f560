/*
 * Plain holder of one skill's strings, filled through setters and read through getters, with no
 * logic of its own.
 */
package pk.meltatec.shbcareers;

/**
 * One skill of the profile. skillId is the skill in the skill list, autoId the user's record of
 * it on the server, and rate the years of experience. Fields start empty.
 */
public class SkillItem {

	/**
	 * All fields default to "", so a getter returns null only after a setter was given null.
	 */
	private String skillId = "";
	private String autoId = "";
	private String name = "";
	/**
	 * status and type have setters only; this class offers no getter for them.
	 */
	private String status = "";
	private String rate = "";
	private String type = "";

	public void setSkillId(String skillId) {
		this.skillId = skillId;
	}

	public void setSkillAutoId(String autoId) {
		this.autoId = autoId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSkillId() {
		return skillId;
	}

	public String getAutoId() {
		return autoId;
	}

	public String getName() {
		return name;
	}

	/**
	 * The years given for this skill, as sent by the server (rate).
	 */
	public String getExperience() {
		return rate;
	}
}
