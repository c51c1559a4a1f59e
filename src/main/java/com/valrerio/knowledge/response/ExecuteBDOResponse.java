/*
 * Collects the outcome of one execution for the caller: column descriptions, the rows as text and,
 * when asked for, as converted values, the row counts, the SQL and view alias behind the rows, a
 * log message with its type, and an error code with its message. Fields start empty and are filled
 * through setters. The error holder is created with the response, and its fields change only
 * through fillErrorInfo.
 */
package com.valrerio.knowledge.response;

import com.valrerio.db.FieldInfo;

public class ExecuteBDOResponse {

    private int         bdoType;
    private FieldInfo[] fieldInfos;
    private ViewMsg     viewMsg;
    private int         rowCount;
    private int         originalRowCount;
    /** The rows as text. */
    private String[][]  rowData;
    /** The rows as the converters' values, when base data is asked for. */
    private Object[][]  datas;
    private String      logInfo;
    private int         logType;
    /**
     * Final and created with the response, so getError never returns null; its code stays 0 and
     * its msg null until fillErrorInfo runs.
     */
    private final Error error = new Error();

    public void setBdoType(int bdoType) {
        this.bdoType = bdoType;
    }

    public FieldInfo[] getFieldInfos() {
        return fieldInfos;
    }

    public void setFieldInfos(FieldInfo[] fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    public ViewMsg getViewMsg() {
        return viewMsg;
    }

    public void setViewMsg(ViewMsg viewMsg) {
        this.viewMsg = viewMsg;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getOriginalRowCount() {
        return originalRowCount;
    }

    public void setOriginalRowCount(int originalRowCount) {
        this.originalRowCount = originalRowCount;
    }

    public String[][] getRowData() {
        return rowData;
    }

    public void setRowData(String[][] rowData) {
        this.rowData = rowData;
    }

    public Object[][] getDatas() {
        return datas;
    }

    /**
     * Named put rather than set, so JavaBeans-style binding does not see datas as a writable
     * property, although getDatas still exposes it.
     */
    public void putDatas(Object[][] datas) {
        this.datas = datas;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public Error getError() {
        return error;
    }

    /**
     * Both values are fixed at construction, and only the SQL has a getter.
     */
    public static class ViewMsg {

        private final String sql;
        private final String viewAlias;

        public ViewMsg(String sql, String viewAlias) {
            this.sql = sql;
            this.viewAlias = viewAlias;
        }

        public String getSql() {
            return sql;
        }
    }

    public static class Error {

        private int    code;
        private String msg;

        /**
         * Sets the code and the message in one call, so each fill replaces both of them together.
         */
        public void fillErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
