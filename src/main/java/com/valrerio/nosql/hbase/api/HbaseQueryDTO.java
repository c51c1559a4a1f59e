package com.valrerio.nosql.hbase.api;

import java.util.Map;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Scan;

/**
 * A get or scan command as the GET and SCAN scripts build it.
 */
public class HbaseQueryDTO {

    /** "GET" or "SCAN". */
    private String              type;
    private Get                 get;
    private Scan                scan;
    /** The default converter of the values. */
    private String              converter;
    /** The converter of a column, by "family:qualifier". */
    private Map<String, String> converters;
    /** The row limit of a scan; -1 without one. */
    private int                 limit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Get getGet() {
        return get;
    }

    public void setGet(Get get) {
        this.get = get;
    }

    public Scan getScan() {
        return scan;
    }

    public void setScan(Scan scan) {
        this.scan = scan;
    }

    public String getConverter() {
        return converter;
    }

    public void setConverter(String converter) {
        this.converter = converter;
    }

    public Map<String, String> getConverters() {
        return converters;
    }

    public void setConverters(Map<String, String> converters) {
        this.converters = converters;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
