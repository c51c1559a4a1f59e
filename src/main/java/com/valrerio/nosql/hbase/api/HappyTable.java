/*
 * Opens one HBase Table from a shared Connection and passes every table operation to it without
 * change, returning its results and exceptions as they are. The admin listing calls each open an
 * Admin of their own and close it again. setTableName must run before any table operation, because
 * until then table is null and each forwarded call throws NullPointerException. tableName()
 * records a name without opening anything. Table names are turned into strings with the charset
 * given at construction.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.enums.CharsetEnum;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Service;
import com.google.protobuf.ServiceException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Append;
import org.apache.hadoop.hbase.client.Connection;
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

/**
 * The table and admin calls of a plain pool, on the pool's shared Connection. Table calls run on
 * the table named by setTableName; close() closes that table, not the connection.
 */
public class HappyTable implements IHappyTable, HappyAdmin {

    /**
     * Closed nowhere in this class; only the tables and admins opened from it are closed.
     */
    private Connection  connection;
    /**
     * Used only to decode table name bytes into strings.
     */
    private CharsetEnum charset;
    private TableName   tableName;
    /**
     * Stays null until setTableName opens it, and each method that forwards to it depends on that.
     */
    private Table       table;

    /**
     * Neither argument is checked; a null charset fails only when names are decoded.
     */
    public HappyTable(Connection connection, CharsetEnum charset) {
        this.connection = connection;
        this.charset = charset;
    }

    /**
     * Names the table and opens it from the shared connection.
     */
    public void setTableName(TableName tableName) throws IOException {
        // The name is recorded before getTable runs, so if opening throws IOException the new name
        // stays while table keeps its previous value.
        tableName(tableName);
        this.table = connection.getTable(tableName);
    }

    /**
     * Only names the table.
     */
    protected void tableName(TableName tableName) {
        // Leaves table unchanged, so getName and the forwarded calls keep using any table opened
        // earlier even though getTableName now reports the new name.
        this.tableName = tableName;
    }

    public TableName getTableName() {
        return tableName;
    }

    /**
     * Checks only the recorded name, not whether a table was opened.
     */
    protected void verifTableName() throws IOException {
        if (tableName == null) {
            throw new IOException("table name is required.");
        }
    }

    public CharsetEnum getCharset() {
        return charset;
    }

    /**
     * The names decoded with the table's charset.
     */
    protected String[] tableNames(TableName[] tableNames) {
        // Each name's qualified bytes are decoded, so a table t in namespace ns becomes "ns:t",
        // while a table in the default namespace becomes plain "t".
        String[] names = new String[tableNames.length];
        for (int i = 0; i < tableNames.length; i++) {
            names[i] = new String(tableNames[i].getName(), charset.getCharset());
        }
        return names;
    }

    @Override
    public TableName[] listTableNames() throws IOException {
        // try-with-resources closes this call's Admin even when the listing throws.
        try (Admin admin = connection.getAdmin()) {
            return admin.listTableNames();
        }
    }

    @Override
    public HTableDescriptor[] listTables() throws IOException {
        try (Admin admin = connection.getAdmin()) {
            return admin.listTables();
        }
    }

    @Override
    public String[] tableNames() throws IOException {
        // Works through the Admin alone, so it needs no setTableName first.
        return tableNames(listTableNames());
    }

    @Override
    public TableName getName() {
        // Reports the opened table's name, which can differ from getTableName after tableName()
        // has been used on its own.
        return table.getName();
    }

    @Override
    public Configuration getConfiguration() {
        return table.getConfiguration();
    }

    @Override
    public HTableDescriptor getTableDescriptor() throws IOException {
        return table.getTableDescriptor();
    }

    @Override
    public boolean exists(Get get) throws IOException {
        return table.exists(get);
    }

    @Override
    public boolean[] existsAll(List<Get> gets) throws IOException {
        return table.existsAll(gets);
    }

    @Override
    public void batch(List<? extends Row> actions, Object[] results) throws IOException, InterruptedException {
        table.batch(actions, results);
    }

    @Override
    public Object[] batch(List<? extends Row> actions) throws IOException, InterruptedException {
        // Sized to the actions so the table can put the result of action i at index i; an empty
        // list gives an empty array.
        Object[] results = new Object[actions.size()];
        batch(actions, results);
        return results;
    }

    @Override
    public <R> void batchCallback(List<? extends Row> actions, Object[] results, Batch.Callback<R> callback) throws IOException, InterruptedException {
        table.batchCallback(actions, results, callback);
    }

    @Override
    public <R> Object[] batchCallback(List<? extends Row> actions, Batch.Callback<R> callback) throws IOException, InterruptedException {
        // Sized in the same way as batch, so results line up with actions by index.
        Object[] results = new Object[actions.size()];
        batchCallback(actions, results, callback);
        return results;
    }

    @Override
    public Result get(Get get) throws IOException {
        return table.get(get);
    }

    @Override
    public Result[] get(List<Get> gets) throws IOException {
        return table.get(gets);
    }

    @Override
    public ResultScanner getScanner(Scan scan) throws IOException {
        return table.getScanner(scan);
    }

    @Override
    public ResultScanner getScanner(byte[] family) throws IOException {
        return table.getScanner(family);
    }

    @Override
    public ResultScanner getScanner(byte[] family, byte[] qualifier) throws IOException {
        return table.getScanner(family, qualifier);
    }

    @Override
    public void put(Put put) throws IOException {
        table.put(put);
    }

    @Override
    public void put(List<Put> puts) throws IOException {
        table.put(puts);
    }

    @Override
    public boolean checkAndPut(byte[] row, byte[] family, byte[] qualifier, byte[] value, Put put) throws IOException {
        return table.checkAndPut(row, family, qualifier, value, put);
    }

    @Override
    public boolean checkAndPut(byte[] row, byte[] family, byte[] qualifier, CompareFilter.CompareOp compareOp, byte[] value, Put put) throws IOException {
        return table.checkAndPut(row, family, qualifier, compareOp, value, put);
    }

    @Override
    public void delete(Delete delete) throws IOException {
        table.delete(delete);
    }

    @Override
    public void delete(List<Delete> deletes) throws IOException {
        table.delete(deletes);
    }

    @Override
    public boolean checkAndDelete(byte[] row, byte[] family, byte[] qualifier, byte[] value, Delete delete) throws IOException {
        return table.checkAndDelete(row, family, qualifier, value, delete);
    }

    @Override
    public boolean checkAndDelete(byte[] row, byte[] family, byte[] qualifier, CompareFilter.CompareOp compareOp, byte[] value, Delete delete) throws IOException {
        return table.checkAndDelete(row, family, qualifier, compareOp, value, delete);
    }

    @Override
    public void mutateRow(RowMutations rm) throws IOException {
        table.mutateRow(rm);
    }

    @Override
    public Result append(Append append) throws IOException {
        return table.append(append);
    }

    @Override
    public Result increment(Increment increment) throws IOException {
        return table.increment(increment);
    }

    @Override
    public long incrementColumnValue(byte[] row, byte[] family, byte[] qualifier, long amount) throws IOException {
        return table.incrementColumnValue(row, family, qualifier, amount);
    }

    @Override
    public long incrementColumnValue(byte[] row, byte[] family, byte[] qualifier, long amount, Durability durability) throws IOException {
        return table.incrementColumnValue(row, family, qualifier, amount, durability);
    }

    @Override
    public void close() throws IOException {
        // The null check makes close do nothing when no table was ever opened.
        if (table != null) {
            table.close();
        }
    }

    @Override
    public CoprocessorRpcChannel coprocessorService(byte[] row) {
        return table.coprocessorService(row);
    }

    @Override
    public <T extends Service, R> Map<byte[], R> coprocessorService(Class<T> service, byte[] startKey, byte[] endKey, Batch.Call<T, R> callable) throws ServiceException, Throwable {
        return table.coprocessorService(service, startKey, endKey, callable);
    }

    @Override
    public <T extends Service, R> void coprocessorService(Class<T> service, byte[] startKey, byte[] endKey, Batch.Call<T, R> callable, Batch.Callback<R> callback) throws ServiceException, Throwable {
        table.coprocessorService(service, startKey, endKey, callable, callback);
    }

    @Override
    public long getWriteBufferSize() {
        return table.getWriteBufferSize();
    }

    @Override
    public void setWriteBufferSize(long writeBufferSize) throws IOException {
        table.setWriteBufferSize(writeBufferSize);
    }

    @Override
    public <R extends Message> Map<byte[], R> batchCoprocessorService(Descriptors.MethodDescriptor methodDescriptor, Message request, byte[] startKey, byte[] endKey, R responsePrototype) throws ServiceException, Throwable {
        return table.batchCoprocessorService(methodDescriptor, request, startKey, endKey, responsePrototype);
    }

    @Override
    public <R extends Message> void batchCoprocessorService(Descriptors.MethodDescriptor methodDescriptor, Message request, byte[] startKey, byte[] endKey, R responsePrototype, Batch.Callback<R> callback) throws ServiceException, Throwable {
        table.batchCoprocessorService(methodDescriptor, request, startKey, endKey, responsePrototype, callback);
    }

    @Override
    public boolean checkAndMutate(byte[] row, byte[] family, byte[] qualifier, CompareFilter.CompareOp compareOp, byte[] value, RowMutations mutation) throws IOException {
        return table.checkAndMutate(row, family, qualifier, compareOp, value, mutation);
    }

    @Override
    public void setOperationTimeout(int operationTimeout) {
        table.setOperationTimeout(operationTimeout);
    }

    @Override
    public int getOperationTimeout() {
        return table.getOperationTimeout();
    }

    @Override
    public void setRpcTimeout(int rpcTimeout) {
        table.setRpcTimeout(rpcTimeout);
    }

    @Override
    public int getRpcTimeout() {
        return table.getRpcTimeout();
    }
}
