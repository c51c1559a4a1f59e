/*
 * Carries the options of one HBase execution as plain mutable fields: named parameters, paging, a
 * row cap and flags that shape the response. Nothing here validates the fields or checks them
 * against one another, so any rule linking them is left to the code that reads them. Every int
 * field defaults to 0 and every boolean to false.
 */
package com.valrerio.data.service;

import com.valrerio.bdo.Parameter;

import java.util.List;

public class HbaseExecuteDTO {

    /**
     * Name and value pairs; null until set.
     */
    private List<Parameter> parameters;
    private boolean         largeQueryMode;
    /**
     * pageNo and pageRows both start at 0, so a caller that wants paging must set both of them.
     */
    private int             pageNo;
    private int             pageRows;
    private int             maxRowCount;
    private boolean         onlyStruct;
    private String          viewAlias;
    private int             fetchCount;
    private boolean         fetchRsRowCount;
    private boolean         exceptBinaryData;
    /**
     * When true, the converted values are wanted in ExecuteBDOResponse's datas, besides the rows
     * as text.
     */
    private boolean         receiveBaseData;

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    public boolean isLargeQueryMode() {
        return largeQueryMode;
    }

    public void setLargeQueryMode(boolean largeQueryMode) {
        this.largeQueryMode = largeQueryMode;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageRows() {
        return pageRows;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public boolean isOnlyStruct() {
        return onlyStruct;
    }

    public void setOnlyStruct(boolean onlyStruct) {
        this.onlyStruct = onlyStruct;
    }

    public String getViewAlias() {
        return viewAlias;
    }

    public void setViewAlias(String viewAlias) {
        this.viewAlias = viewAlias;
    }

    public int getFetchCount() {
        return fetchCount;
    }

    public void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    public boolean isFetchRsRowCount() {
        return fetchRsRowCount;
    }

    public void setFetchRsRowCount(boolean fetchRsRowCount) {
        this.fetchRsRowCount = fetchRsRowCount;
    }

    /**
     * Uses get rather than is; JavaBeans introspection accepts either prefix for a primitive
     * boolean, so the property name stays exceptBinaryData.
     */
    public boolean getExceptBinaryData() {
        return exceptBinaryData;
    }

    public void setExceptBinaryData(boolean exceptBinaryData) {
        this.exceptBinaryData = exceptBinaryData;
    }

    public boolean isReceiveBaseData() {
        return receiveBaseData;
    }

    public void setReceiveBaseData(boolean receiveBaseData) {
        this.receiveBaseData = receiveBaseData;
    }
}
