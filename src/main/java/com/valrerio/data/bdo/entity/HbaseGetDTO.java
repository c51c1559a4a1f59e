/*
 * A row key paired with the command string for one get, as held in HbaseDataObject's list of gets.
 */
package com.valrerio.data.bdo.entity;

public class HbaseGetDTO {

    private String rowKey;
    private String command;

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
