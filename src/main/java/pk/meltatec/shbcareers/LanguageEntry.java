/*
 * Holds one language entry of a profile as five strings. updateProfile reads getAutoId from it as
 * the lang_auto_id of a request.
 */
package pk.meltatec.shbcareers;

public class LanguageEntry {
	String title = "";
	String description = "";
	String id = "";
	String level = "";
	String languageId = "";
	public LanguageEntry() {
		setDescription("");
		setLanguageAutoId("");
		setName("");
		setLevel("");
	}

	/**
	 * setName writes the title field, which is read back through getTitle.
	 */
	public void setName(String value) {
		title = value;
	}
	public void setDescription(String value) {
		description = value;
	}
	/**
	 * setLanguageAutoId writes id, which getAutoId returns. It is a separate value from
	 * languageId.
	 */
	public void setLanguageAutoId(String value) {
		id = value;
	}
	public void setLevel(String value) {
		level = value;
	}
	public void setLanguageId(String value) {
		languageId = value;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAutoId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getLanguageId() {
		return languageId;
	}
}
