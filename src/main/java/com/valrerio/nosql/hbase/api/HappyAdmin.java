/*
 * Three table-listing operations for an HBase cluster: as TableName objects, as full descriptors,
 * and as plain strings.
 */
package com.valrerio.nosql.hbase.api;

import java.io.IOException;

import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;

public interface HappyAdmin {

    TableName[] listTableNames() throws IOException;

    HTableDescriptor[] listTables() throws IOException;

    String[] tableNames() throws IOException;
}
