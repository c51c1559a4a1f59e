/*
 * Reads the table layout of an HBase source through a given pool. dbStructs lists each table with
 * its column family names, and tableNames returns just the names. Both go through the pool's
 * getConnection, so either one can trigger the pool's lazy setup. The service is used as one
 * shared instance obtained from SingletonInstancePool.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.components.SingletonInstancePool;
import com.valrerio.nosql.NoSqlException;
import com.valrerio.nosql.NoSqlType;

import java.io.IOException;

import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;

public class HbaseConnectionService {

    public static HbaseConnectionService getInstance() {
        return SingletonInstancePool.getInstance(HbaseConnectionService.class);
    }

    /**
     * Private so instances come only from getInstance.
     */
    private HbaseConnectionService(){

    }

    /**
     * @throws NoSqlException
     */
    public HbaseTableInfo[] dbStructs(HbaseConnectionPool hbaseConnectionPool) throws NoSqlException {
        HappyTable happyTable = hbaseConnectionPool.getConnection().operationExecutor();
        // Read after getConnection, so the pool is already set up; this charset name decodes the
        // raw table and family name bytes below.
        String charset = hbaseConnectionPool.getConnectionInfo().getCharset();
        try {
            HTableDescriptor[] hTableDescriptors = happyTable.listTables();
            HbaseTableInfo[] hbaseTableInfos = new HbaseTableInfo[hTableDescriptors.length];
            for (int i = 0; i < hTableDescriptors.length; i++) {
                HTableDescriptor hTableDescriptor = hTableDescriptors[i];
                HbaseTableInfo hbaseTableInfo = new HbaseTableInfo();
                hbaseTableInfos[i] = hbaseTableInfo;
                // An unknown charset name makes this String constructor throw, and the catch below
                // wraps that like any HBase error.
                hbaseTableInfo.setName(new String(hTableDescriptor.getTableName().getName(), charset));
                HColumnDescriptor[] hColumnDescriptors = hTableDescriptor.getColumnFamilies();
                String[] colFamilys = new String[hColumnDescriptors.length];
                hbaseTableInfo.setColFamilys(colFamilys);
                for (int j = 0; j < hColumnDescriptors.length; j++) {
                    colFamilys[j] = new String(hColumnDescriptors[j].getName(), charset);
                }
            }
            return hbaseTableInfos;
        } catch (Exception e) {
            // Any failure, from HBase or from decoding, becomes one NoSqlException with the cause
            // kept, so a partly filled array is never returned.
            throw new NoSqlException(e.getMessage(), null, NoSqlType.HBASE, e);
        }

    }

    /**
     * @throws NoSqlException
     * @throws IOException
     */
    public String[] tableNames(HbaseConnectionPool pool) throws NoSqlException, IOException {
        // There is no catch here, so an IOException from the listing reaches the caller unwrapped,
        // unlike in dbStructs.
        return pool.getConnection().operationExecutor().tableNames();
    }

}
