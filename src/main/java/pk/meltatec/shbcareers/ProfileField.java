package pk.meltatec.shbcareers;

import java.util.ArrayList;

/**
 * Form field description. Until setters run, it is enabled and editable, with order 1, type "text"
 * and label "First Name".
 */
public class ProfileField {
    String key = "";
    Boolean enabled = true;
    Integer order = 1;
    String type = "text";
    String label = "First Name";
    String hint = "";
    String defaultValue = "";
    String pattern = "";
    public ArrayList<String> options = new ArrayList<String>();
    public ArrayList<String> choices = new ArrayList<String>();
    Boolean editable = true;

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Only an exact "Y" enables the field; "y", "N" or anything else disables it. A null throws
     * NullPointerException.
     */
    public void setEnabled(String enabled) {
        if (enabled.equals("Y")) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The literal text "null" is stored as empty. An actual null throws NullPointerException, and
     * so does a null in setDefaultValue.
     */
    public void setHint(String hint) {
        if (!hint.equals("null")) {
            this.hint = hint;
        } else {
            this.hint = "";
        }
    }

    public void setDefaultValue(String defaultValue) {
        if (!defaultValue.equals("null")) {
            this.defaultValue = defaultValue;
        } else {
            this.defaultValue = "";
        }
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /**
     * Copies into the existing list, so references from getOptions stay valid. Passing that same
     * list empties it, since it is cleared before the copy, and setChoices does the same.
     */
    public void setOptions(ArrayList<String> options) {
        this.options.clear();
        this.options.addAll(options);
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void addChoice(String choice) {
        choices.add(choice);
    }

    public void setChoices(ArrayList<String> choices) {
        this.choices.clear();
        this.choices.addAll(choices);
    }

    public String getKey() {
        return key;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Returns the live list, so changes by the caller show up in this field.
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public Boolean getEditable() {
        return editable;
    }
}
