package com.valrerio.service.dnserver;

/**
 * The system settings, held as a bean of the application context.
 */
public class SystemOperationService {

    private PerformanceConfig performanceConfig = new PerformanceConfig();

    public PerformanceConfig getPerformanceConfig() {
        return performanceConfig;
    }

    public static class PerformanceConfig {

        /** The global row cap of a query; 0 or less means none. */
        private int globalMaxRow;

        public int getGlobalMaxRow() {
            return globalMaxRow;
        }

        public void setGlobalMaxRow(int globalMaxRow) {
            this.globalMaxRow = globalMaxRow;
        }
    }
}
