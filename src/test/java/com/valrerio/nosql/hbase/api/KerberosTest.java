/*
 * Starts a MiniKdc, writes a keytab for one service principal, and runs a mini HBase with Kerberos
 * authentication and authorization on both master and region server. The connection info gets that
 * principal as user and the keytab as Base64. Tests then check that the pool hands out a
 * Kerberos-aware table and that writes, table listing, gets and scans work through it. The cluster
 * stops before the KDC.
 */
package com.valrerio.nosql.hbase.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrerio.data.bdo.entity.HbaseDataObject;
import com.valrerio.data.bdo.entity.HbaseGetDTO;
import com.valrerio.data.service.HbaseExecuteDTO;
import com.valrerio.knowledge.response.ExecuteBDOResponse;
import com.valrerio.nosql.NoSqlException;
import com.valrerio.nosql.NoSqlPoolStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.minikdc.MiniKdc;
import org.apache.hadoop.security.UserGroupInformation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.Base64Utils;

/**
 * A real KDC and a kerberized HBase; runs in a JVM of its own (the Kerberos settings are process-wide).
 */
public class KerberosTest {

    private static MiniKdc             kdc;
    private static HBaseTestingUtility util;
    private static HbaseConnectionInfo info;

    @BeforeClass
    public static void startCluster() throws Exception {
        // The KDC keeps its files in a fresh temporary directory, where the keytab is also
        // written.
        File dir = Files.createTempDirectory("kdc").toFile();
        kdc = new MiniKdc(MiniKdc.createConf(), dir);
        kdc.start();
        File keytab = new File(dir, "hbase.keytab");
        kdc.createPrincipal(keytab, "hbase/localhost");
        // The realm is known only once the KDC runs, so the full principal is built after start.
        String principal = "hbase/localhost@" + kdc.getRealm();

        util = new HBaseTestingUtility();
        Configuration conf = util.getConfiguration();
        conf.set("hadoop.security.authentication", "kerberos");
        conf.set("hbase.security.authentication", "kerberos");
        conf.set("hbase.security.authorization", "true");
        // Master and region server share one principal and one keytab.
        for (String server : new String[] {"master", "regionserver"}) {
            conf.set("hbase." + server + ".kerberos.principal", principal);
            conf.set("hbase." + server + ".keytab.file", keytab.getAbsolutePath());
        }
        // UserGroupInformation must see the Kerberos settings before the cluster starts; those
        // settings apply to the whole JVM.
        UserGroupInformation.setConfiguration(conf);
        MiniHbase.start(util);
        MiniHbase.createTable(util, "t", "cf");

        info = MiniHbase.info(util);
        info.setUser(principal);
        // The keytab is passed as Base64 text. The row cap of 100 is well above the three rows the
        // test writes.
        info.setKeytab(Base64Utils.encodeToString(Files.readAllBytes(keytab.toPath())));
        info.setMaxRowCount(100);
    }

    @AfterClass
    public static void stopCluster() throws Exception {
        util.shutdownMiniCluster();
        kdc.stop();
    }

    @Test
    public void worksUnderKerberosLogin() throws Exception {
        HbaseConnectionPool pool = new HbaseConnectionFactory().create(info);
        HappyTable table = pool.getConnection(new HbaseOperExecInfo("t")).operationExecutor();
        // With a user and keytab set, the executor is a HappyUGITable. Timeouts set on it are read
        // back unchanged.
        assertTrue(table instanceof HappyUGITable);
        table.setOperationTimeout(45000);
        table.setRpcTimeout(15000);
        assertEquals(45000, table.getOperationTimeout());
        assertEquals(15000, table.getRpcTimeout());
        for (int i = 1; i <= 3; i++) {
            table.put(new Put(Bytes.toBytes("r" + i)).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("n"), Bytes.toBytes(i)));
        }
        HbaseTableInfo[] infos = HbaseConnectionService.getInstance().dbStructs(pool);
        assertEquals("t", infos[0].getName());
        assertArrayEquals(new String[] {"cf"}, infos[0].getColFamilys());
        assertArrayEquals(new String[] {"t"}, HbaseConnectionService.getInstance().tableNames(pool));

        HbaseGetDTO get = new HbaseGetDTO();
        get.setRowKey("r2");
        get.setCommand("'cf:n:toInt'");
        HbaseDataObject dataObject = new HbaseDataObject();
        dataObject.setTable("t");
        dataObject.setCommandType(1);
        dataObject.setGets(Collections.singletonList(get));
        ExecuteBDOResponse response = HbaseExecuteService.getInstance().execute(dataObject, pool, new HbaseExecuteDTO());
        // Column 4 of a row holds the decoded value: toInt of r2's cell gives 2.
        assertEquals("2", response.getRowData()[0][4]);

        dataObject.setCommandType(2);
        // STARTROW r2 makes the scan return r2 and r3, so row 1 holds 3.
        dataObject.setCommand("{COLUMNS => 'cf:n:toInt', STARTROW => 'r2'}");
        response = HbaseExecuteService.getInstance().execute(dataObject, pool, new HbaseExecuteDTO());
        assertEquals(2, response.getRowCount());
        assertEquals("3", response.getRowData()[1][4]);
        pool.shutdown();
    }

    @Test
    public void needsPoolName() throws Exception {
        // With the name cleared, create still returns a pool; getConnection then fails and leaves
        // the pool in ERROR.
        HbaseConnectionInfo noName = info.copy();
        noName.setName(null);
        HbaseConnectionPool pool = new HbaseConnectionFactory().create(noName);
        try {
            pool.getConnection();
            fail();
        } catch (NoSqlException e) {
            assertEquals(NoSqlPoolStatus.ERROR, pool.getStatus());
            assertEquals("name is required.", e.getMessage());
        }
    }
}
