/*
 * Describes one HBase request against a table: either a list of row-key gets or a single scan
 * command, told apart by commandType.
 */
package com.valrerio.data.bdo.entity;

import java.util.List;

public class HbaseDataObject {

    private String            table;
    /** 1 get, 2 scan. */
    private int               commandType;
    /**
     * Read for gets; each entry pairs a row key with the command for that row.
     */
    private List<HbaseGetDTO> gets;
    /** The scan command. */
    private String            command;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public List<HbaseGetDTO> getGets() {
        return gets;
    }

    public void setGets(List<HbaseGetDTO> gets) {
        this.gets = gets;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
