package com.valrerio.constant;

public class DataResourceConsts {

    /**
     * Keys of the data message bundle.
     */
    public enum DataResourceNameEnum {
        HRDATA_OUTOF_MAX_RESULT_ROW_COUNT
    }
}
