/*
 * Declares a table-level HBase client API covering row reads, scans, writes, checked mutations,
 * counters, coprocessor calls, batching and timeouts. Every method is expressed in HBase client
 * types. Its signatures mirror the methods of the HBase client Table interface, so their contracts
 * read as in that API.
 */
package com.valrerio.nosql.hbase.api;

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
import org.apache.hadoop.hbase.client.Append;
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
import org.apache.hadoop.hbase.client.coprocessor.Batch;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.ipc.CoprocessorRpcChannel;

public interface IHappyTable {

    /**
     * Name of the table that every operation here targets.
     */
    TableName getName();

    Configuration getConfiguration();

    /**
     * Fetches the table's schema, including its column families.
     */
    HTableDescriptor getTableDescriptor() throws IOException;

    boolean exists(Get get) throws IOException;

    /**
     * Gives one answer per Get, in the same order as the list.
     */
    boolean[] existsAll(List<Get> gets) throws IOException;

    /**
     * Results are filled at the index of each action, so the array must be at least as long as
     * actions.
     */
    void batch(final List<? extends Row> actions, final Object[] results) throws IOException, InterruptedException;

    /**
     * Returns a fresh results array instead of filling one passed in.
     */
    @Deprecated
    Object[] batch(final List<? extends Row> actions) throws IOException, InterruptedException;

    <R> void batchCallback(final List<? extends Row> actions, final Object[] results,
                           final Batch.Callback<R> callback) throws IOException, InterruptedException;

    /**
     * The callback runs as each action completes, so results arrive before the whole batch ends.
     */
    @Deprecated
    <R> Object[] batchCallback(final List<? extends Row> actions,
                               final Batch.Callback<R> callback) throws IOException,
                                                                InterruptedException;

    Result get(Get get) throws IOException;

    Result[] get(List<Get> gets) throws IOException;

    /**
     * A scanner holds server-side resources and should be closed by the caller.
     */
    ResultScanner getScanner(Scan scan) throws IOException;

    /**
     * Scans the whole table limited to one family; the two-key form narrows it to one column.
     */
    ResultScanner getScanner(byte[] family) throws IOException;

    ResultScanner getScanner(byte[] family, byte[] qualifier) throws IOException;

    void put(Put put) throws IOException;

    void put(List<Put> puts) throws IOException;

    /**
     * Applies put only if the given cell currently equals value, where a null value means the cell
     * must be absent; returns whether the put was applied.
     */
    boolean checkAndPut(byte[] row, byte[] family, byte[] qualifier, byte[] value,
                        Put put) throws IOException;

    /**
     * Compares the stored cell against value with compareOp instead of plain equality.
     */
    boolean checkAndPut(byte[] row, byte[] family, byte[] qualifier,
                        CompareFilter.CompareOp compareOp, byte[] value, Put put) throws IOException;

    void delete(Delete delete) throws IOException;

    void delete(List<Delete> deletes) throws IOException;

    /**
     * Same check as checkAndPut, but runs a Delete when it passes.
     */
    boolean checkAndDelete(byte[] row, byte[] family, byte[] qualifier, byte[] value,
                           Delete delete) throws IOException;

    boolean checkAndDelete(byte[] row, byte[] family, byte[] qualifier,
                           CompareFilter.CompareOp compareOp, byte[] value, Delete delete) throws IOException;

    /**
     * All puts and deletes in rm apply atomically to one row.
     */
    void mutateRow(RowMutations rm) throws IOException;

    Result append(Append append) throws IOException;

    Result increment(Increment increment) throws IOException;

    /**
     * Adds amount to a 64-bit counter cell and returns the new value; a negative amount decrements
     * it.
     */
    long incrementColumnValue(byte[] row, byte[] family, byte[] qualifier,
                              long amount) throws IOException;

    long incrementColumnValue(byte[] row, byte[] family, byte[] qualifier, long amount,
                              Durability durability) throws IOException;

    /**
     * Releases this table handle.
     */
    void close() throws IOException;

    /**
     * Opens an RPC channel to the coprocessor in the region that holds row.
     */
    CoprocessorRpcChannel coprocessorService(byte[] row);

    <T extends Service, R> Map<byte[], R> coprocessorService(Class<T> service,
                                                             byte[] startKey, byte[] endKey,
                                                             Batch.Call<T, R> callable) throws ServiceException, Throwable;

    <T extends Service, R> void coprocessorService(Class<T> service,
                                                   byte[] startKey, byte[] endKey,
                                                   Batch.Call<T, R> callable, Batch.Callback<R> callback) throws ServiceException,
                                                                                                         Throwable;

    /**
     * Size in bytes of the client-side write buffer.
     */
    @Deprecated
    long getWriteBufferSize();

    @Deprecated
    void setWriteBufferSize(long writeBufferSize) throws IOException;

    <R extends Message> Map<byte[], R> batchCoprocessorService(
                                                               Descriptors.MethodDescriptor methodDescriptor, Message request,
                                                               byte[] startKey, byte[] endKey, R responsePrototype) throws ServiceException,
                                                                                                                   Throwable;

    <R extends Message> void batchCoprocessorService(
                                                     Descriptors.MethodDescriptor methodDescriptor, Message request,
                                                     byte[] startKey, byte[] endKey, R responsePrototype,
                                                     Batch.Callback<R> callback) throws ServiceException, Throwable;

    /**
     * Applies mutation atomically only if the comparison succeeds, and returns whether it did.
     */
    boolean checkAndMutate(byte[] row, byte[] family, byte[] qualifier,
                           CompareFilter.CompareOp compareOp, byte[] value,
                           RowMutations mutation) throws IOException;

    /**
     * Both timeouts are in milliseconds: the operation timeout bounds a whole call including
     * retries, and the RPC timeout bounds each single RPC.
     */
    void setOperationTimeout(int operationTimeout);

    int getOperationTimeout();

    void setRpcTimeout(int rpcTimeout);

    int getRpcTimeout();

}
