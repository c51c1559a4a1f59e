package com.valrerio.nosql.hbase.api;

/**
 * The state of one execution while its results are read.
 */
public class MultiResultDTO {

    /** Rows fetched before the page; the page holds the rows after startNum up to endNum. */
    private int     startNum;
    private int     endNum;
    private boolean multiVersions;
    /** The row cap; 0 or less means none. */
    private int     maxTotal;
    /** 1 the cap was passed and counting went on, 2 the cap was passed and reading stopped. */
    private int     maxTotalSign;
    /** The row limit; 0 or less means none. */
    private int     limit;
    /** Every row fetched. */
    private int     fetchRsRowCount;
    /** The rows kept. */
    private int     rowCount;

    public int getStartNum() {
        return startNum;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public int getEndNum() {
        return endNum;
    }

    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public boolean isMultiVersions() {
        return multiVersions;
    }

    public void setMultiVersions(boolean multiVersions) {
        this.multiVersions = multiVersions;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }

    public int getMaxTotalSign() {
        return maxTotalSign;
    }

    public void setMaxTotalSign(int maxTotalSign) {
        this.maxTotalSign = maxTotalSign;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getFetchRsRowCount() {
        return fetchRsRowCount;
    }

    public void setFetchRsRowCount(int fetchRsRowCount) {
        this.fetchRsRowCount = fetchRsRowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
