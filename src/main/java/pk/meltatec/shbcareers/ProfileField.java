package pk.meltatec.shbcareers;

import android.text.InputType;

import java.util.ArrayList;

/**
 * Form field description. Until setters run, it is optional, visible and editable, with order 1,
 * type "text" and label "First Name".
 */
public class ProfileField {
    String key = "";
    Boolean optional = true;
    Integer order = 1;
    String type = "text";
    String label = "First Name";
    String hint = "";
    String defaultValue = "";
    String pattern = "";
    public ArrayList<String> optionIds = new ArrayList<String>();
    public ArrayList<String> optionLabels = new ArrayList<String>();
    Boolean editable = true;
    String value = "";
    Integer inputType = InputType.TYPE_CLASS_TEXT;
    Boolean visible = true;

    public void setName(String key) {
        this.key = key;
    }

    /**
     * Only an exact "Y" makes the field optional; "y", "N" or anything else makes it required. A
     * null throws NullPointerException.
     */
    public void setIsOptional(String enabled) {
        if (enabled.equals("Y")) {
            this.optional = true;
        } else {
            this.optional = false;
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

    public void addOptionId(String option) {
        optionIds.add(option);
    }

    /**
     * Copies into the existing list, so references from getOptionIds stay valid. Passing that same
     * list empties it, since it is cleared before the copy, and setOptionLabels does the same.
     */
    public void setOptionIds(ArrayList<String> options) {
        this.optionIds.clear();
        this.optionIds.addAll(options);
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void addOptionLabel(String choice) {
        optionLabels.add(choice);
    }

    public void setOptionLabels(ArrayList<String> choices) {
        this.optionLabels.clear();
        this.optionLabels.addAll(choices);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInputType(Integer inputType) {
        this.inputType = inputType;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public String getName() {
        return key;
    }

    public Boolean isOptional() {
        return optional;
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
    public ArrayList<String> getOptionIds() {
        return optionIds;
    }

    public ArrayList<String> getOptionLabels() {
        return optionLabels;
    }

    public Boolean isEditable() {
        return editable;
    }

    public String getValue() {
        return value;
    }

    public Boolean isVisible() {
        return visible;
    }
}
