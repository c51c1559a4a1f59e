/*
 * Runs HbaseConnectionPool against an in-process HBase that is started once for the class, with
 * table t (family cf) and table t2 (families a and b). The pool comes from HbaseConnectionFactory
 * and is shut down before the cluster stops. Tests cover reads and writes through HappyTable and
 * table listing through HbaseConnectionService. Others build a connection from a Base64 XML
 * configuration, or check how bad settings leave a pool in ERROR or SHUTDOWN status.
 */
package com.valrerio.nosql.hbase.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrerio.nosql.NoSqlException;
import com.valrerio.nosql.NoSqlPoolStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.Base64Utils;

public class HbaseConnectionPoolTest {

    private static final byte[] CF = Bytes.toBytes("cf");

    /**
     * Static, so one cluster and one pool are started once and shared by every test.
     */
    private static HBaseTestingUtility util;
    private static HbaseConnectionPool pool;

    @BeforeClass
    public static void startCluster() throws Exception {
        util = MiniHbase.start(new HBaseTestingUtility());
        MiniHbase.createTable(util, "t", "cf");
        MiniHbase.createTable(util, "t2", "a", "b");
        pool = new HbaseConnectionFactory().create(MiniHbase.info(util));
    }

    @AfterClass
    public static void stopCluster() throws Exception {
        // The pool is shut down first, while the cluster it talks to is still running.
        pool.shutdown();
        util.shutdownMiniCluster();
    }

    @Test
    public void writesAndReadsRows() throws Exception {
        // After a connection is taken, the pool reports ALIVE, and the table's client
        // configuration carries a retry count of 3.
        HappyTable table = pool.getConnection(new HbaseOperExecInfo("t")).operationExecutor();
        assertEquals(NoSqlPoolStatus.ALIVE, pool.getStatus());
        assertEquals("3", table.getConfiguration().get("hbase.client.retries.number"));
        List<Put> puts = new ArrayList<>();
        for (String row : new String[] {"r1", "r2", "r3"}) {
            puts.add(new Put(Bytes.toBytes(row)).addColumn(CF, Bytes.toBytes("q"), Bytes.toBytes("v-" + row)));
        }
        table.put(puts);
        assertEquals("v-r2", Bytes.toString(table.get(new Get(Bytes.toBytes("r2"))).getValue(CF, Bytes.toBytes("q"))));
        assertTrue(table.exists(new Get(Bytes.toBytes("r1"))));
        table.delete(new Delete(Bytes.toBytes("r1")));
        assertFalse(table.exists(new Get(Bytes.toBytes("r1"))));

        Put put = new Put(Bytes.toBytes("r2")).addColumn(CF, Bytes.toBytes("q"), Bytes.toBytes("new"));
        // checkAndPut writes only when the current value equals the expected one. r2 holds v-r2,
        // so expecting v-r1 fails, and expecting v-r2 stores new.
        assertFalse(table.checkAndPut(Bytes.toBytes("r2"), CF, Bytes.toBytes("q"), Bytes.toBytes("v-r1"), put));
        assertTrue(table.checkAndPut(Bytes.toBytes("r2"), CF, Bytes.toBytes("q"), Bytes.toBytes("v-r2"), put));
        // Incrementing a missing cell starts from zero: +5 gives 5, then -2 gives 3. This also
        // creates row r9, which the scan below returns.
        assertEquals(5L, table.incrementColumnValue(Bytes.toBytes("r9"), CF, Bytes.toBytes("n"), 5));
        assertEquals(3L, table.incrementColumnValue(Bytes.toBytes("r9"), CF, Bytes.toBytes("n"), -2));

        // Batch results come back in the order of the actions, so index 0 is the Get of r2.
        Object[] results = table.batch(Arrays.asList(new Get(Bytes.toBytes("r2")), new Get(Bytes.toBytes("r3"))));
        assertEquals("new", Bytes.toString(((Result) results[0]).getValue(CF, Bytes.toBytes("q"))));

        List<String> rows = new ArrayList<>();
        // try-with-resources closes the scanner. Rows come in key order: r1 is gone after its
        // delete, and r9 was added by the increment.
        try (ResultScanner scanner = table.getScanner(CF)) {
            for (Result result : scanner) {
                rows.add(Bytes.toString(result.getRow()));
            }
        }
        assertEquals(Arrays.asList("r2", "r3", "r9"), rows);
        table.close();
    }

    @Test
    public void listsTablesWithFamilies() throws Exception {
        // Tables are expected in name order, each with its family names.
        HbaseTableInfo[] infos = HbaseConnectionService.getInstance().dbStructs(pool);
        assertEquals(2, infos.length);
        assertEquals("t", infos[0].getName());
        assertArrayEquals(new String[] {"cf"}, infos[0].getColFamilys());
        assertEquals("t2", infos[1].getName());
        assertArrayEquals(new String[] {"a", "b"}, infos[1].getColFamilys());
        assertArrayEquals(new String[] {"t", "t2"}, HbaseConnectionService.getInstance().tableNames(pool));
    }

    @Test
    public void confFileModeReachesCluster() throws Exception {
        // A minimal XML configuration that points at the mini cluster's ZooKeeper port. The
        // factory takes it Base64-encoded in conf-file mode.
        String xml = "<configuration>"
                + "<property><name>hbase.zookeeper.quorum</name><value>localhost</value></property>"
                + "<property><name>hbase.zookeeper.property.clientPort</name><value>"
                + util.getZkCluster().getClientPort() + "</value></property></configuration>";
        HbaseConnectionInfo info = new HbaseConnectionInfo();
        info.setCharset("UTF-8");
        info.setConfFileMode(true);
        info.setConfFile(Base64Utils.encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
        HbaseConnectionPool confPool = new HbaseConnectionFactory().create(info);
        assertArrayEquals(new String[] {"t", "t2"}, HbaseConnectionService.getInstance().tableNames(confPool));
        confPool.shutdown();

        // Text that is not XML still builds a pool. The failure shows only on getConnection, which
        // leaves the pool in ERROR; its message is not checked.
        info.setConfFile(Base64Utils.encodeToString("not xml".getBytes(StandardCharsets.UTF_8)));
        assertError(new HbaseConnectionFactory().create(info), null);
    }

    @Test
    public void refusesBadSettings() throws Exception {
        try {
            // A null info fails at once in create. The other bad settings fail only when a
            // connection is asked for.
            new HbaseConnectionFactory().create(null);
            fail();
        } catch (NoSqlException e) {
            assertEquals("connection info is required.", e.getMessage());
        }
        HbaseConnectionInfo info = MiniHbase.info(util);
        // An empty charset and an unknown one both fail on getConnection, each with its own
        // message and status ERROR.
        info.setCharset("");
        assertError(new HbaseConnectionFactory().create(info), "charset is required.");
        info.setCharset("X-NONE");
        HbaseConnectionPool badPool = new HbaseConnectionFactory().create(info);
        assertError(badPool, "charset X-NONE is unknow");
        // After shutdown the status is SHUTDOWN, and it stays so when getConnection is refused.
        badPool.shutdown();
        assertEquals(NoSqlPoolStatus.SHUTDOWN, badPool.getStatus());
        try {
            badPool.getConnection();
            fail();
        } catch (NoSqlException e) {
            assertEquals(NoSqlPoolStatus.SHUTDOWN, badPool.getStatus());
        }
    }

    /**
     * Expects getConnection to throw NoSqlException and the pool to be in ERROR; a null msg skips
     * the message check.
     */
    private static void assertError(HbaseConnectionPool errorPool, String msg) {
        try {
            errorPool.getConnection();
            fail();
        } catch (NoSqlException e) {
            assertEquals(NoSqlPoolStatus.ERROR, errorPool.getStatus());
            if (msg != null) {
                assertEquals(msg, e.getMessage());
            }
        }
    }
}
