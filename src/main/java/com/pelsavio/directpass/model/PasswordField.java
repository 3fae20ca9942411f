/*
 * Represents one named field of a pass card: its value, type, the _name and _id keys and a display
 * name. PassCardDetailCreator builds instances from stored JSON and writes matched ones back with
 * Gson. Gson uses the private field names here as JSON keys, so renaming a field changes that
 * output.
 */
package com.pelsavio.directpass.model;

public class PasswordField {
    private String value;
    private String name;
    private String type;
    private String _name;
    private String _id;
    private String display_name;

    /**
     * Value-only form: every other member starts as an empty string.
     */
    public PasswordField(String initialValue) {
        value = initialValue;
        name = "";
        type = "";
        _name = "";
        _id = "";
        display_name = "";
    }

    public String toString() {
        // A null value prints as "(null)" and an empty one as "(blank)", so the two can be told
        // apart.
        return String.format("<name=%s, type=%s, value=%s, display_name=%s >", getName(), getType(),
                getValue() == null ? "(null)" : (getValue().isEmpty() ? "(blank)" : getValue()), getDisplayName());
    }

    /**
     * Copies name into _name and _id too. display_name starts empty in every constructor and
     * changes only through setDIsplayName.
     */
    public PasswordField(String name, String type, String value) {

        this.name = name;
        this.type = type;
        this.value = value;
        this._name = name;
        this._id = name;
        this.display_name = "";
    }

    public PasswordField(String name, String type, String value, String _name, String _id) {
        super();
        this.name = name;
        this.type = type;
        this.value = value;
        this._name = _name;
        this._id = _id;
        this.display_name = "";
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String get_id() {
        return _id;
    }

    public String get_name() {
        return _name;
    }

    public void setDIsplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void set_name(String _name) {
        this._name = _name;
    }
}
