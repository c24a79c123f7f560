package pk.meltatec.shbcareers;

/**
 * Plain holder for one language row; fields start as empty strings, so getters return non-null
 * until a setter is given null.
 */
public class LanguageEntry {
	String title = "";
	String description = "";
	String id = "";
	String level = "";
	public LanguageEntry() {
		setDescription("");
		setId("");
		setTitle("");
		setLevel("");
	}

	public void setTitle(String value) {
		title = value;
	}
	public void setDescription(String value) {
		description = value;
	}
	public void setId(String value) {
		id = value;
	}
	public void setLevel(String value) {
		level = value;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}
}
