package com.valrerio.nosql.hbase.api;

import java.util.Collections;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * The real HBase of the tests and the example: ZooKeeper, a master and a region server in this
 * JVM, on the local file system.
 */
public class MiniHbase {

    public static HBaseTestingUtility start(HBaseTestingUtility util) throws Exception {
        util.startMiniZKCluster();
        util.startMiniHBaseCluster(1, 1);
        return util;
    }

    public static void createTable(HBaseTestingUtility util, String table, String... families) throws Exception {
        util.createTable(TableName.valueOf(table), Bytes.toByteArrays(families));
    }

    /**
     * A user's settings for the cluster: quorum localhost and the mini ZooKeeper's client port.
     */
    public static HbaseConnectionInfo info(HBaseTestingUtility util) {
        HbaseConnectionInfo info = new HbaseConnectionInfo();
        info.setVolumeName("test");
        info.setName("hbase");
        info.setCharset("UTF-8");
        info.setPath("localhost");
        info.setPort(util.getZkCluster().getClientPort());
        info.setParams(Collections.singletonList(new HbaseParam("hbase.client.retries.number", "3")));
        return info;
    }
}
