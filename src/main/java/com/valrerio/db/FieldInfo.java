/*
 * Describes one result column by its field name, an int type code, a display name and an alias;
 * the display name and the alias have setters but no getters.
 */
package com.valrerio.db;

public class FieldInfo {

    private String fieldName;
    private int    type;
    private String displayName;
    private String asName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAsName(String asName) {
        this.asName = asName;
    }
}
