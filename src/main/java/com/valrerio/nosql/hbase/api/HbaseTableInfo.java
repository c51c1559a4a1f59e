/*
 * A table's name together with the names of its column families, both mutable and null until set.
 */
package com.valrerio.nosql.hbase.api;

public class HbaseTableInfo {

    private String   name;
    private String[] colFamilys;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getColFamilys() {
        return colFamilys;
    }

    public void setColFamilys(String[] colFamilys) {
        this.colFamilys = colFamilys;
    }
}
