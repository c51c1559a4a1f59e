/*
 * Runs end to end against an in-process HBase. It writes three rows to table orders, prints each
 * table with its families, then runs one get and one scan through HbaseExecuteService and prints
 * their rows. A Spring context holding HappySpringContext and SystemOperationService is refreshed
 * before any query. It is closed in the finally block, just before the cluster stops.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.context.HappySpringContext;
import com.valrerio.data.bdo.entity.HbaseDataObject;
import com.valrerio.data.bdo.entity.HbaseGetDTO;
import com.valrerio.data.service.HbaseExecuteDTO;
import com.valrerio.service.dnserver.SystemOperationService;

import java.util.Arrays;
import java.util.Collections;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The README's example: a get and a scan through HbaseExecuteService on an in-process HBase.
 */
public class HbaseExample {

    public static void main(String[] args) throws Exception {
        HBaseTestingUtility util = MiniHbase.start(new HBaseTestingUtility());
        // The execute service reads the global row cap from the SystemOperationService bean, so
        // the context must be refreshed before any query runs.
        GenericApplicationContext spring = new GenericApplicationContext();
        spring.registerBean(HappySpringContext.class);
        spring.registerBean(SystemOperationService.class);
        spring.refresh();
        try {
            MiniHbase.createTable(util, "orders", "d");
            HbaseConnectionPool pool = new HbaseConnectionFactory().create(MiniHbase.info(util));
            HappyTable table = pool.getConnection(new HbaseOperExecInfo("orders")).operationExecutor();
            for (int i = 1; i <= 3; i++) {
                // The amounts 10, 20 and 30 are stored as 4-byte ints, which the toInt suffix in
                // the commands decodes.
                table.put(new Put(Bytes.toBytes("o" + i)).addColumn(Bytes.toBytes("d"), Bytes.toBytes("amount"), Bytes.toBytes(i * 10)));
            }
            for (HbaseTableInfo info : HbaseConnectionService.getInstance().dbStructs(pool)) {
                System.out.println("table " + info.getName() + " " + Arrays.toString(info.getColFamilys()));
            }

            HbaseGetDTO get = new HbaseGetDTO();
            get.setRowKey("o2");
            get.setCommand("{COLUMNS => ['d:amount:toInt']}");
            HbaseDataObject getObject = new HbaseDataObject();
            getObject.setTable("orders");
            // Command type 1 runs the listed gets and type 2 runs the scan command. The scan's
            // LIMIT of 2 returns only o1 and o2 of the three rows.
            getObject.setCommandType(1);
            getObject.setGets(Collections.singletonList(get));
            HbaseDataObject scanObject = new HbaseDataObject();
            scanObject.setTable("orders");
            scanObject.setCommandType(2);
            scanObject.setCommand("{COLUMNS => ['d:amount:toInt'], LIMIT => 2}");
            for (HbaseDataObject dataObject : Arrays.asList(getObject, scanObject)) {
                // Each result row holds the text of one cell's fields, printed joined by bars.
                String[][] rows = HbaseExecuteService.getInstance().execute(dataObject, pool, new HbaseExecuteDTO()).getRowData();
                System.out.println(dataObject.getCommandType() == 1 ? "get:" : "scan:");
                for (String[] row : rows) {
                    System.out.println("  " + String.join(" | ", row));
                }
            }
            pool.shutdown();
        } finally {
            spring.close();
            util.shutdownMiniCluster();
        }
    }
}
