package com.valrerio.nosql.hbase.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrerio.bdo.Parameter;
import com.valrerio.context.HappySpringContext;
import com.valrerio.data.bdo.entity.HbaseDataObject;
import com.valrerio.data.bdo.entity.HbaseGetDTO;
import com.valrerio.data.service.HbaseExecuteDTO;
import com.valrerio.exception.BaseException;
import com.valrerio.knowledge.response.ExecuteBDOResponse;
import com.valrerio.service.dnserver.SystemOperationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.IsolationLevel;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.regionserver.HRegion;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class HbaseExecuteServiceTest {

    private static HBaseTestingUtility       util;
    private static HbaseConnectionPool       pool;
    private static GenericApplicationContext spring;

    @BeforeClass
    public static void startCluster() throws Exception {
        util = MiniHbase.start(new HBaseTestingUtility());
        MiniHbase.createTable(util, "t", "cf");
        spring = new GenericApplicationContext();
        spring.registerBean(HappySpringContext.class);
        spring.registerBean(SystemOperationService.class);
        spring.refresh();
        pool = new HbaseConnectionFactory().create(MiniHbase.info(util));
        HappyTable table = pool.getConnection(new HbaseOperExecInfo("t")).operationExecutor();
        List<Put> puts = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            puts.add(new Put(Bytes.toBytes("r" + i)).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("a"), Bytes.toBytes("v" + i))
                    .addColumn(Bytes.toBytes("cf"), Bytes.toBytes("n"), Bytes.toBytes(i)));
        }
        puts.add(new Put(Bytes.toBytes("r1")).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("bin"), new byte[] {0, 1}));
        table.put(puts);
    }

    @AfterClass
    public static void stopCluster() throws Exception {
        pool.shutdown();
        spring.close();
        util.shutdownMiniCluster();
    }

    @Test
    public void singleGet() {
        HbaseExecuteDTO dto = new HbaseExecuteDTO();
        dto.setParameters(Arrays.asList(parameter("id", "r1"), parameter("col", "cf:a")));
        ExecuteBDOResponse response = execute(gets(get("${id}", "{COLUMNS => ['${col}']}")), dto);
        assertEquals("get 't', 'r1', {COLUMNS => ['cf:a']}", response.getViewMsg().getSql());
        assertEquals(1, response.getRowCount());
        assertRows(response, "r1 cf a v1 1");
    }

    @Test
    public void batchGet() {
        ExecuteBDOResponse response = execute(gets(get("r2", "['cf:n:toInt']"), get("r3", null)), new HbaseExecuteDTO());
        assertEquals("get 't', 'r2', ['cf:n:toInt']\nget 't', 'r3', {}", response.getViewMsg().getSql());
        assertEquals(2, response.getRowCount());
        assertRows(response, "r2 cf n 2 2", "r3 cf a v3 1", "r3 cf n \u0000\u0000\u0000\u0003 1");
    }

    @Test
    public void scan() {
        ExecuteBDOResponse response = execute(scan(null), new HbaseExecuteDTO());
        assertEquals("scan 't'", response.getViewMsg().getSql());
        assertEquals(5, response.getRowCount());
        assertEquals(11, response.getRowData().length);

        response = execute(scan("{STARTROW => 'r2', LIMIT => 2, COLUMNS => ['cf:n:toInt']}"), new HbaseExecuteDTO());
        assertEquals("scan 't', {STARTROW => 'r2', LIMIT => 2, COLUMNS => ['cf:n:toInt']}", response.getViewMsg().getSql());
        assertRows(response, "r2 cf n 2 2", "r3 cf n 3 2");
    }

    @Test
    public void capsRowsFromRequestPoolOrGlobal() throws Exception {
        HbaseExecuteDTO dto = new HbaseExecuteDTO();
        dto.setMaxRowCount(2);
        ExecuteBDOResponse response = execute(scan(null), dto);
        assertEquals(-10024, response.getError().getCode());
        assertEquals("The query result exceeds the maximum row count [2].", response.getError().getMsg());
        assertNull(response.getRowData());

        dto.setFetchRsRowCount(true);
        response = execute(scan("{COLUMNS => 'cf:a'}"), dto);
        assertEquals(0, response.getError().getCode());
        assertEquals(1, response.getLogType());
        assertTrue(response.getLogInfo().contains("[5]"));
        assertEquals(5, response.getOriginalRowCount());
        assertRows(response, "r1 cf a v1 1", "r2 cf a v2 1");

        HbaseConnectionInfo info = MiniHbase.info(util);
        info.setMaxRowCount(3);
        HbaseConnectionPool cappedPool = new HbaseConnectionFactory().create(info);
        response = HbaseExecuteService.getInstance().execute(scan(null), cappedPool, new HbaseExecuteDTO());
        assertEquals("The query result exceeds the maximum row count [3].", response.getError().getMsg());
        cappedPool.shutdown();

        spring.getBean(SystemOperationService.class).getPerformanceConfig().setGlobalMaxRow(4);
        try {
            response = execute(scan(null), new HbaseExecuteDTO());
            assertEquals("The query result exceeds the maximum row count [4].", response.getError().getMsg());
        } finally {
            spring.getBean(SystemOperationService.class).getPerformanceConfig().setGlobalMaxRow(0);
        }
    }

    @Test
    public void pagesAndFetchCount() {
        HbaseExecuteDTO dto = new HbaseExecuteDTO();
        dto.setLargeQueryMode(true);
        dto.setPageRows(2);
        dto.setPageNo(1);
        dto.setFetchCount(1);
        assertRows(execute(scan("{COLUMNS => 'cf:a'}"), dto), "r1 cf a v1 1", "r2 cf a v2 1");
        dto.setPageNo(2);
        ExecuteBDOResponse response = execute(scan("{COLUMNS => 'cf:a'}"), dto);
        assertRows(response, "r3 cf a v3 1", "r4 cf a v4 1");
        assertEquals(5, response.getOriginalRowCount());

        dto = new HbaseExecuteDTO();
        dto.setFetchCount(2);
        assertRows(execute(scan(null), dto), "r1 cf a v1 1", "r1 cf bin \u0000\u0001 1");
        assertRows(execute(scan("{COLUMNS => 'cf:a', LIMIT => 1}"), dto), "r1 cf a v1 1");
    }

    @Test
    public void closesScannerStoppedByRowCap() throws Exception {
        MiniHbase.createTable(util, "s", "cf");
        HappyTable table = pool.getConnection(new HbaseOperExecInfo("s")).operationExecutor();
        for (int i = 1; i <= 3; i++) {
            table.put(new Put(Bytes.toBytes("r" + i)).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("a"), Bytes.toBytes(i)));
        }
        HbaseDataObject dataObject = scan("{CACHE => 1}");
        dataObject.setTable("s");
        HbaseExecuteDTO dto = new HbaseExecuteDTO();
        dto.setMaxRowCount(1);
        assertEquals(-10024, execute(dataObject, dto).getError().getCode());
        table.put(new Put(Bytes.toBytes("r4")).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("a"), Bytes.toBytes(4)));
        // An open scanner holds the region's smallest read point at the time it was opened.
        HRegion region = util.getHBaseCluster().getRegions(TableName.valueOf("s")).get(0);
        assertEquals(region.getReadpoint(IsolationLevel.READ_COMMITTED), region.getSmallestReadPoint());
    }

    @Test
    public void excludesBinaryDataAndGivesBaseData() {
        HbaseExecuteDTO dto = new HbaseExecuteDTO();
        dto.setExceptBinaryData(true);
        assertRows(execute(gets(get("r1", "'cf:bin:toBytes'")), dto), "r1 cf bin  99");
        dto.setExceptBinaryData(false);
        ExecuteBDOResponse response = execute(gets(get("r1", "'cf:bin:toBytes'")), dto);
        assertNotEquals("", response.getRowData()[0][4]);

        dto.setReceiveBaseData(true);
        dto.setFetchCount(2);
        response = execute(scan(null), dto);
        assertNull(response.getRowData());
        assertEquals(2, response.getDatas().length);
        assertArrayEquals(new Object[] {"r1", "cf", "a", response.getDatas()[0][3], "v1", 1}, response.getDatas()[0]);
    }

    @Test
    public void onlyStructReadsNothing() {
        HbaseExecuteDTO dto = new HbaseExecuteDTO();
        dto.setOnlyStruct(true);
        dto.setViewAlias("v");
        for (HbaseDataObject dataObject : Arrays.asList(gets(get("r1", null)), gets(get("r1", null), get("r2", null)), scan(null))) {
            ExecuteBDOResponse response = execute(dataObject, dto);
            assertEquals(6, response.getFieldInfos().length);
            assertEquals("DataType", response.getFieldInfos()[5].getFieldName());
            assertTrue(response.getViewMsg().getSql().startsWith(dataObject.getCommandType() == 1 ? "get 't'" : "scan 't'"));
            assertNull(response.getRowData());
        }
    }

    @Test
    public void refusesBadRequests() {
        HbaseDataObject noTable = scan(null);
        noTable.setTable("");
        HbaseDataObject badType = scan(null);
        badType.setCommandType(3);
        String[][] cases = {{"[Table] value is required."}, {"No.1 GET param [RowKey] value is required."},
                            {"[CommandType] value must be 1 or 2."}, {"scan [Command] change to hbase scan failure"},
                            {"No.2 Get command analysis error"}};
        HbaseDataObject[] dataObjects = {noTable, gets(get("", null)), badType, scan("{LIMIT =>"),
                                         gets(get("r1", null), get("r2", "{COLUMNS =>"))};
        for (int i = 0; i < cases.length; i++) {
            try {
                execute(dataObjects[i], new HbaseExecuteDTO());
                fail(cases[i][0]);
            } catch (BaseException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(cases[i][0]));
            }
        }
    }

    private static ExecuteBDOResponse execute(HbaseDataObject dataObject, HbaseExecuteDTO dto) {
        return HbaseExecuteService.getInstance().execute(dataObject, pool, dto);
    }

    /**
     * Each row as "Row Family Qualifier Value DataType"; the timestamp is left out.
     */
    private static void assertRows(ExecuteBDOResponse response, String... rows) {
        List<String> actual = new ArrayList<>();
        for (String[] row : response.getRowData()) {
            actual.add(String.join(" ", row[0], row[1], row[2], row[4], row[5]));
        }
        assertEquals(Arrays.asList(rows), actual);
    }

    private static Parameter parameter(String name, String value) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setValue(value);
        return parameter;
    }

    private static HbaseGetDTO get(String rowKey, String command) {
        HbaseGetDTO get = new HbaseGetDTO();
        get.setRowKey(rowKey);
        get.setCommand(command);
        return get;
    }

    private static HbaseDataObject gets(HbaseGetDTO... gets) {
        HbaseDataObject dataObject = new HbaseDataObject();
        dataObject.setTable("t");
        dataObject.setCommandType(1);
        dataObject.setGets(new ArrayList<>(Arrays.asList(gets)));
        return dataObject;
    }

    private static HbaseDataObject scan(String command) {
        HbaseDataObject dataObject = new HbaseDataObject();
        dataObject.setTable("t");
        dataObject.setCommandType(2);
        dataObject.setCommand(command);
        return dataObject;
    }
}
