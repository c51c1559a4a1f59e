/*
 * Builds an HbaseConnectionPool from connection info. Null info is rejected, and before the pool
 * is made, the volume name, the name and the full info are printed to standard output. Each call
 * creates a new pool; none is cached here.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.nosql.NoSqlConnectionFactory;
import com.valrerio.nosql.NoSqlException;
import com.valrerio.nosql.NoSqlType;

public class HbaseConnectionFactory implements NoSqlConnectionFactory<HbaseConnectionPool, HbaseConnectionInfo> {

    @Override
    public HbaseConnectionPool create(HbaseConnectionInfo info) throws NoSqlException {
        if (info == null) {
            // The NoSqlException is tagged with this factory's HBASE type.
            throw new NoSqlException("connection info is required.", null, getType());
        }
        StringBuilder infoMsg = new StringBuilder("create hbase pool volumeName:")
                .append(info.getVolumeName())
                .append(", name:")
                .append(info.getName());
        // The property listing is whatever the info's toString produces.
        infoMsg.append("\n属性:\n")
                .append(info);
        System.out.println(infoMsg);
        return new HbaseConnectionPool(info);
    }

    @Override
    public NoSqlType getType() {
        return NoSqlType.HBASE;
    }
}
