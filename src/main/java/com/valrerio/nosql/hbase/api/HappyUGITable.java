/*
 * An HBase Table and HappyAdmin implementation that runs each supported operation as a given
 * Hadoop user. Each method wraps its work in a TableExec or AdminExec callback. doAsEx or
 * doAsAdminEx then enters ugi.doAs, opens a fresh Connection from the stored configuration, hands
 * the Table or Admin to the callback, and closes the connection before returning. No connection is
 * kept between calls. The state shared across calls is the user, the base configuration, the table
 * name held by the superclass and the two optional timeouts.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.enums.CharsetEnum;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Service;
import com.google.protobuf.ServiceException;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Append;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Durability;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Increment;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Row;
import org.apache.hadoop.hbase.client.RowMutations;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.coprocessor.Batch;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.ipc.CoprocessorRpcChannel;
import org.apache.hadoop.security.UserGroupInformation;

public class HappyUGITable extends HappyTable {

    /**
     * User whose credentials every connection is opened under, through ugi.doAs.
     */
    private UserGroupInformation ugi;
    /**
     * Base settings; each call builds a new HBaseConfiguration from it, so a later change to this
     * object is seen by the next call.
     */
    private Configuration configuration;
    /**
     * Null means the Table keeps its own default; once set, it is applied to the Table of every
     * later call.
     */
    private Integer operationTimeout;
    /**
     * Same rule as operationTimeout, for the per-RPC timeout.
     */
    private Integer rpcTimeout;

    /**
     * Passes null and the charset to the superclass; no table is held here, because doAsEx opens
     * one per call from ugi and configuration.
     */
    public HappyUGITable(UserGroupInformation ugi, Configuration configuration, CharsetEnum charset) {
        super(null, charset);
        this.ugi = ugi;
        this.configuration = configuration;
    }

    /**
     * Entry point for callers with their own TableExec; every failure, including IOException and
     * InterruptedException, comes out as an unchecked RuntimeException with the original as cause,
     * so use doAsIO where IOException should stay checked.
     */
    public <R> R doAs(TableExec<R> tableExec) {
        try {
            return doAsEx(tableExec);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private <R> R doAsEx(TableExec<R> tableExec) throws IOException, InterruptedException {
        // Runs outside ugi.doAs, so a failure here is thrown before any connection is opened.
        verifTableName();
        return ugi.doAs(new PrivilegedExceptionAction<R>() {
            @Override
            public R run() throws Exception {
                Connection connection = null;
                try {
                    // A new connection per call, with nothing pooled; whatever exec returns must
                    // not need the table afterwards, because the finally block closes the
                    // connection.
                    connection = ConnectionFactory.createConnection(HBaseConfiguration.create(configuration));
                    Table table = connection.getTable(getTableName());
                    // Timeouts must be applied to each fresh Table, since the previous call's
                    // Table is gone; e.g. after setOperationTimeout(5000) every later call's Table
                    // gets 5000, while an rpcTimeout that was never set leaves the Table default.
                    if (operationTimeout != null) {
                        table.setOperationTimeout(operationTimeout);
                    }
                    if (rpcTimeout != null) {
                        table.setRpcTimeout(rpcTimeout);
                    }
                    return tableExec.exec(table);
                } finally {
                    // connection stays null when createConnection itself throws, so this check
                    // keeps the finally block from hiding that exception behind a
                    // NullPointerException.
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
    }

    /**
     * Admin counterpart of doAsEx, with the same user and the same per-call connection lifetime,
     * but no table-name check and no timeouts; in this class only the cluster-wide listing methods
     * use it.
     */
    private <R> R doAsAdminEx(AdminExec<R> adminExec) throws IOException, InterruptedException {
        return ugi.doAs(new PrivilegedExceptionAction<R>() {
            @Override
            public R run() throws Exception {
                Connection connection = null;
                try {
                    connection = ConnectionFactory.createConnection(HBaseConfiguration.create(configuration));
                    return adminExec.exec(connection.getAdmin());
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
    }

    /**
     * Keeps IOException checked for the HappyAdmin methods and wraps only InterruptedException in
     * a RuntimeException.
     */
    private <R> R doAsAdminIO(AdminExec<R> adminExec) throws IOException {
        try {
            return doAsAdminEx(adminExec);
        } catch (IOException e) {
            throw e;
        } catch (InterruptedException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Like doAs, but IOException passes through unchanged and only InterruptedException becomes a
     * RuntimeException; the Table methods that declare IOException use this form.
     */
    public <R> R doAsIO(TableExec<R> tableExec) throws IOException {
        try {
            return doAsEx(tableExec);
        } catch (IOException e) {
            throw e;
        } catch (InterruptedException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void setTableName(final TableName tableName) {
        // The name goes to the superclass's tableName(...), and doAsEx opens whatever
        // getTableName() returns, so a change takes effect on the next call.
        super.tableName(tableName);
    }

    @Override
    public TableName getName() {
        // Opens a full connection just to read the name; a failure becomes a RuntimeException
        // because this method declares no IOException.
        return doAs(new TableExec<TableName>() {
            @Override
            public TableName exec(Table table) {
                return table.getName();
            }
        });
    }

    @Override
    public Configuration getConfiguration() {
        // Returns the configuration of the per-call Table, which is built by
        // HBaseConfiguration.create and is not the stored configuration object.
        return doAs(new TableExec<Configuration>() {
            @Override
            public Configuration exec(Table table) {
                return table.getConfiguration();
            }
        });
    }

    @Override
    public HTableDescriptor getTableDescriptor() throws IOException {
        return doAsIO(new TableExec<HTableDescriptor>() {
            @Override
            public HTableDescriptor exec(Table table) throws IOException {
                return table.getTableDescriptor();
            }
        });
    }

    @Override
    public boolean exists(final Get get) throws IOException {
        return doAsIO(new TableExec<Boolean>() {
            @Override
            public Boolean exec(Table table) throws IOException {
                return table.exists(get);
            }
        });
    }

    @Override
    public boolean[] existsAll(final List<Get> gets) throws IOException {
        return doAsIO(new TableExec<boolean[]>() {
            @Override
            public boolean[] exec(Table table) throws IOException {
                return table.existsAll(gets);
            }
        });
    }

    @Override
    public void batch(final List<? extends Row> rows, final Object[] results) throws IOException, InterruptedException {
        // HBase expects results to have one slot per row and fills it in place, so the callback
        // itself returns null.
        doAsEx(new TableExec<Object>() {
            @Override
            public Object exec(Table table) throws IOException, InterruptedException {
                table.batch(rows, results);
                return null;
            }
        });
    }

    @Override
    public Object[] batch(List<? extends Row> rows) throws IOException, InterruptedException {
        throw new IOException("method not implemented.");
    }

    @Override
    public <R> void batchCallback(final List<? extends Row> rows, final Object[] results, final Batch.Callback<R> callback) throws IOException, InterruptedException {
        // callback is invoked by the Table while this call's connection is still open; results is
        // filled in place, as in batch.
        doAsEx(new TableExec<R>() {
            @Override
            public R exec(Table table) throws IOException, InterruptedException {
                table.batchCallback(rows, results, callback);
                return null;
            }
        });
    }

    @Override
    public <R> Object[] batchCallback(List<? extends Row> rows, Batch.Callback<R> callback) throws IOException, InterruptedException {
        throw new IOException("method not implemented.");
    }

    @Override
    public Result get(Get get) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public Result[] get(List<Get> gets) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public ResultScanner getScanner(Scan scan) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public ResultScanner getScanner(byte[] family) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public ResultScanner getScanner(byte[] family, byte[] qualifier) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public void put(final Put put) throws IOException {
        doAsIO(new TableExec<Object>() {
            @Override
            public Object exec(Table table) throws IOException {
                table.put(put);
                return null;
            }
        });
    }

    @Override
    public void put(final List<Put> puts) throws IOException {
        // The whole list goes through one connection and one Table call.
        doAsIO(new TableExec<Object>() {
            @Override
            public Object exec(Table table) throws IOException {
                table.put(puts);
                return null;
            }
        });
    }

    @Override
    public boolean checkAndPut(final byte[] row, final byte[] family, final byte[] qualifier, final byte[] value, final Put put) throws IOException {
        // The put is applied only if the current cell equals value; the callback's Boolean is
        // unboxed into the boolean result.
        return doAsIO(new TableExec<Boolean>() {
            @Override
            public Boolean exec(Table table) throws IOException {
                return table.checkAndPut(row, family, qualifier, value, put);
            }
        });
    }

    @Override
    public boolean checkAndPut(final byte[] row, final byte[] family, final byte[] qualifier, final CompareFilter.CompareOp compareOp, final byte[] value, final Put put) throws IOException {
        return doAsIO(new TableExec<Boolean>() {
            @Override
            public Boolean exec(Table table) throws IOException {
                // Same as the five-argument form, but compareOp sets how the current cell is
                // compared with value before the put is applied.
                return table.checkAndPut(row, family, qualifier, compareOp, value, put);
            }
        });
    }

    @Override
    public void delete(final Delete delete) throws IOException {
        doAsIO(new TableExec<Object>() {
            @Override
            public Object exec(Table table) throws IOException {
                table.delete(delete);
                return null;
            }
        });
    }

    @Override
    public void delete(final List<Delete> deletes) throws IOException {
        // The whole list is handed to one Table call on one connection.
        doAsIO(new TableExec<Object>() {
            @Override
            public Object exec(Table table) throws IOException {
                table.delete(deletes);
                return null;
            }
        });
    }

    @Override
    public boolean checkAndDelete(final byte[] row, final byte[] family, final byte[] qualifier, final byte[] value, final Delete delete) throws IOException {
        // The delete runs only when the current cell equals value.
        return doAsIO(new TableExec<Boolean>() {
            @Override
            public Boolean exec(Table table) throws IOException {
                return table.checkAndDelete(row, family, qualifier, value, delete);
            }
        });
    }

    @Override
    public boolean checkAndDelete(final byte[] row, final byte[] family, final byte[] qualifier, final CompareFilter.CompareOp compareOp, final byte[] value, final Delete delete) throws IOException {
        return doAsIO(new TableExec<Boolean>() {
            @Override
            public Boolean exec(Table table) throws IOException {
                return table.checkAndDelete(row, family, qualifier, compareOp, value, delete);
            }
        });
    }

    @Override
    public void mutateRow(final RowMutations rowMutations) throws IOException {
        // All mutations in rowMutations target one row and are sent in a single call.
        doAsIO(new TableExec<Object>() {
            @Override
            public Object exec(Table table) throws IOException {
                table.mutateRow(rowMutations);
                return null;
            }
        });
    }

    @Override
    public Result append(Append append) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public Result increment(Increment increment) throws IOException {
        throw new IOException("method not implemented.");
    }

    @Override
    public long incrementColumnValue(final byte[] row, final byte[] family, final byte[] qualifier, final long amount) throws IOException {
        // Returns the column value after adding amount, unboxed from the callback's Long; e.g. a
        // stored 10 with amount 5 yields 15.
        return doAsIO(new TableExec<Long>() {
            @Override
            public Long exec(Table table) throws IOException {
                return table.incrementColumnValue(row, family, qualifier, amount);
            }
        });
    }

    @Override
    public long incrementColumnValue(final byte[] row, final byte[] family, final byte[] qualifier, final long amount, final Durability durability) throws IOException {
        // Same as the four-argument form, with durability passed through to the Table call.
        return doAsIO(new TableExec<Long>() {
            @Override
            public Long exec(Table table) throws IOException {
                return table.incrementColumnValue(row, family, qualifier, amount, durability);
            }
        });
    }

    @Override
    public void close() {
    }

    @Override
    public CoprocessorRpcChannel coprocessorService(byte[] row) {
        throw new RuntimeException("method not implemented.");
    }

    @Override
    public <T extends Service, R> Map<byte[], R> coprocessorService(Class<T> serviceClass, byte[] startKey, byte[] endKey, Batch.Call<T, R> callable) throws ServiceException, Throwable {
        throw new ServiceException("method not implemented.");
    }

    @Override
    public <T extends Service, R> void coprocessorService(Class<T> serviceClass, byte[] startKey, byte[] endKey, Batch.Call<T, R> callable, Batch.Callback<R> callback) throws ServiceException, Throwable {
        throw new ServiceException("method not implemented.");
    }

    @Override
    public long getWriteBufferSize() {
        return 0;
    }

    @Override
    public void setWriteBufferSize(long writeBufferSize) throws IOException {

    }

    @Override
    public <R extends Message> Map<byte[], R> batchCoprocessorService(Descriptors.MethodDescriptor methodDescriptor, Message request, byte[] startKey, byte[] endKey, R responsePrototype) throws ServiceException, Throwable {
        throw new ServiceException("method not implemented.");
    }

    @Override
    public <R extends Message> void batchCoprocessorService(Descriptors.MethodDescriptor methodDescriptor, Message request, byte[] startKey, byte[] endKey, R responsePrototype, Batch.Callback<R> callback) throws ServiceException, Throwable {
        throw new ServiceException("method not implemented.");
    }

    @Override
    public boolean checkAndMutate(final byte[] row, final byte[] family, final byte[] qualifier, final CompareFilter.CompareOp compareOp, final byte[] value, final RowMutations rowMutations) throws IOException {
        // rowMutations is applied only when comparing the current cell with value under compareOp
        // succeeds.
        return doAsIO(new TableExec<Boolean>() {
            @Override
            public Boolean exec(Table table) throws IOException {
                return table.checkAndMutate(row, family, qualifier, compareOp, value, rowMutations);
            }
        });
    }

    @Override
    public void setOperationTimeout(final int timeout) {
        // Only recorded here, since no Table is open; it takes effect on the Table opened by each
        // later call.
        this.operationTimeout = timeout;
    }

    @Override
    public int getOperationTimeout() {
        // Reads the value back through a new Table, so it reports the stored value when one was
        // set and the Table default otherwise.
        return doAs(new TableExec<Integer>() {
            @Override
            public Integer exec(Table table) {
                return table.getOperationTimeout();
            }
        });
    }

    @Override
    public void setRpcTimeout(final int timeout) {
        // Recorded for the Tables of later calls, like setOperationTimeout.
        this.rpcTimeout = timeout;
    }

    @Override
    public int getRpcTimeout() {
        // Like getOperationTimeout, this opens a connection and reports the timeout in effect on
        // that call's Table.
        return doAs(new TableExec<Integer>() {
            @Override
            public Integer exec(Table table) {
                return table.getRpcTimeout();
            }
        });
    }

    @Override
    public TableName[] listTableNames() throws IOException {
        // Goes through doAsAdminIO, so no table name is needed.
        return doAsAdminIO(new AdminExec<TableName[]>() {
            @Override
            public TableName[] exec(Admin admin) throws IOException {
                return admin.listTableNames();
            }
        });
    }

    @Override
    public HTableDescriptor[] listTables() throws IOException {
        return doAsAdminIO(new AdminExec<HTableDescriptor[]>() {
            @Override
            public HTableDescriptor[] exec(Admin admin) throws IOException {
                return admin.listTables();
            }
        });
    }

    @Override
    public String[] tableNames() throws IOException {
        // Fetches the names over one admin connection, then converts them with the superclass's
        // tableNames(TableName[]) helper.
        TableName[] tableNames = listTableNames();
        return super.tableNames(tableNames);
    }

    /**
     * Callback that receives an open Admin; it stays private because only the listing methods here
     * use it.
     */
    private interface AdminExec<R> {
        R exec(Admin admin) throws IOException, InterruptedException;
    }

    /**
     * Public callback type for doAs and doAsIO; the Table it receives is usable only inside exec.
     */
    public interface TableExec<R> {
        R exec(Table table) throws IOException, InterruptedException;
    }
}
