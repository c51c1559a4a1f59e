/*
 * Holds one lazily opened HBase client setup for a single HbaseConnectionInfo and hands out
 * HbaseConnection wrappers over it. The first call to getConnection or getCharset runs init. init
 * checks the charset and builds a Hadoop Configuration, either from a Base64 resource or from
 * ZooKeeper path, port and extra params. It then opens one shared Connection or logs in from a
 * keytab. Each handed-out table wraps that Connection, or the stored UGI and Configuration after a
 * relogin. Status moves from NOINIT or ERROR to ALIVE on success, to ERROR with errMsg on failure,
 * and to SHUTDOWN once shutdown runs.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.enums.CharsetEnum;
import com.valrerio.nosql.NoSqlConnectionPool;
import com.valrerio.nosql.NoSqlException;
import com.valrerio.nosql.NoSqlPoolStatus;
import com.valrerio.nosql.NoSqlType;
import com.valrerio.nosql.NoSqlUtil;
import com.valrerio.nosql.hbase.KerberosUtil;
import com.valrerio.utils.EmptyVeify;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Base64Utils;

public class HbaseConnectionPool implements NoSqlConnectionPool<HbaseConnection, HbaseConnectionInfo, HbaseOperExecInfo> {

    private static final Logger  LOGGER = LoggerFactory.getLogger(HbaseConnectionPool.class);

    /**
     * Lifecycle state; init acts only while this is NOINIT or ERROR, so a failed setup is retried
     * on the next call, while ALIVE and SHUTDOWN make init a no-op.
     */
    private NoSqlPoolStatus      status;
    private String               errMsg;
    /**
     * Set only through setName and separate from info.getName(), which init passes to KerberosUtil
     * for the keytab.
     */
    private String               name;
    private HbaseConnectionInfo info;
    /**
     * Opened only on the non-Kerberos path and left null when ugi is set; getConnection picks the
     * table type by testing ugi, not this field.
     */
    private Connection        connection;
    private UserGroupInformation ugi;
    /**
     * Stored only on the Kerberos path, for HappyUGITable; the plain path keeps its configuration
     * inside the Connection alone.
     */
    private Configuration        configuration;
    private CharsetEnum          charset;

    public HbaseConnectionPool(HbaseConnectionInfo info){
        // Copied so later changes to the caller's object don't alter this pool's settings;
        // getConnectionInfo copies again on the way out.
        this.info = info.copy();
        this.status = NoSqlPoolStatus.NOINIT;
    }

    /**
     * Lazily builds the HBase configuration and either a plain connection or a Kerberos login.
     * Runs only while the pool is not initialized or in error state.
     */
    private synchronized void init() {
        // synchronized keeps two first callers from building two connections or logging in twice;
        // each failure branch sets ERROR plus errMsg and returns instead of throwing.
        if (NoSqlPoolStatus.NOINIT.equals(status) || NoSqlPoolStatus.ERROR.equals(status)) {
            if (EmptyVeify.string(info.getCharset())) {
                status = NoSqlPoolStatus.ERROR;
                errMsg = "charset is required.";
                return;
            }
            // A null from searchName is treated as an unknown charset name, e.g. a misspelled one,
            // and ends setup in ERROR.
            this.charset = CharsetEnum.searchName(info.getCharset());
            if (charset == null) {
                status = NoSqlPoolStatus.ERROR;
                errMsg = String.format("charset %s is unknow", info.getCharset());
                return;
            }
            Configuration configuration = new Configuration();
            if (info.isConfFileMode()) {
                String confFile = info.getConfFile();
                // Conf-file mode expects a whole Hadoop XML resource as one Base64 string and
                // skips the ZooKeeper path, port and params entirely.
                byte[] bytes = Base64Utils.decodeFromString(confFile);
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                configuration.addResource(is);
                try {
                    // Configuration parses added resources lazily, so size() forces the parse now;
                    // a malformed resource fails here into ERROR rather than later during
                    // connection.
                    configuration.size();
                } catch (Exception e) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = e.getMessage();
                    return;
                }
            } else {
                if (!EmptyVeify.list(info.getParams())) {
                    for (HbaseParam param : info.getParams()) {
                        configuration.set(param.getName(), param.getValue());
                    }
                }
                // Set after the user params, so a param with either of these two names is
                // overwritten by the port and path.
                configuration.set("hbase.zookeeper.property.clientPort", String.valueOf(this.info.getPort()));
                configuration.set("hbase.zookeeper.quorum", this.info.getPath());
            }
            // Kerberos is used only when both user and keytab are present; if either is empty a
            // plain connection is opened, e.g. a user with no keytab still connects without
            // Kerberos.
            if (EmptyVeify.string(info.getUser()) || EmptyVeify.string(info.getKeytab())) {
                try {
                    connection = ConnectionFactory.createConnection(HBaseConfiguration.create(configuration));
                } catch (IOException e) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = e.getMessage();
                    return;
                }
            } else {
                if (EmptyVeify.string(info.getName())) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = "name is required.";
                    return;
                }
                if (EmptyVeify.string(info.getVolumeName())) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = "volumeName is required.";
                    return;
                }
                if (EmptyVeify.string(info.getUser())) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = "principal is required.";
                    return;
                }
                // The same user is set as client, master and region server principal.
                configuration.set("hbase.security.authentication", "kerberos");
                configuration.set("hadoop.security.authentication", "kerberos");
                configuration.set("hbase.security.authorization", "true");
                configuration.set("kerberos.principal", info.getUser());
                configuration.set("hbase.master.kerberos.principal", info.getUser());
                configuration.set("hbase.regionserver.kerberos.principal", info.getUser());
                String filePath = null;
                try {
                    // KerberosUtil takes the keytab content from info along with volumeName and
                    // name, and the path it returns feeds the three keytab settings and the login
                    // below.
                    filePath = KerberosUtil.createKeytab(info.getVolumeName(), info.getName(), info.getKeytab());
                } catch (IOException e) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = e.getMessage();
                    return;
                }
                configuration.set("keytab.file", filePath);
                configuration.set("hbase.regionserver.keytab.file", filePath);
                configuration.set("hbase.master.keytab.file", filePath);
                // setConfiguration is static, so these Kerberos settings apply to
                // UserGroupInformation process-wide; it must run before the login so the login
                // uses Kerberos.
                UserGroupInformation.setConfiguration(configuration);
                try {
                    // No Connection is opened on this path; tables are created per call through
                    // this UGI.
                    ugi = UserGroupInformation.loginUserFromKeytabAndReturnUGI(info.getUser(), filePath);
                } catch (IOException e) {
                    status = NoSqlPoolStatus.ERROR;
                    errMsg = e.getMessage();
                    return;
                }
                this.configuration = configuration;
            }
            // Reached only after every check on the chosen path has passed.
            status = NoSqlPoolStatus.ALIVE;
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public void shutdown() {
        // Repeat calls do nothing; a close failure is ignored so the pool still ends in SHUTDOWN,
        // after which init never runs again since the status is neither NOINIT nor ERROR.
        if (!NoSqlPoolStatus.SHUTDOWN.equals(status)) {
            if (connection != null) {
                if (!connection.isClosed()) {
                    try {
                        connection.close();
                    } catch (IOException e) {

                    }
                }
            }
            this.connection = null;
            this.info = null;
            this.ugi = null;
            this.configuration = null;
            this.status = NoSqlPoolStatus.SHUTDOWN;
        }
    }

    public NoSqlType getType() {
        return NoSqlType.HBASE;
    }

    @Override
    public HbaseConnection getConnection() throws NoSqlException {
        // init reports failure only through status and errMsg, so checkStatus runs right after it
        // and before any field is used.
        init();
        checkStatus();
        HappyTable happyTable = null;
        // A non-null ugi means init took the Kerberos path, where connection is null.
        if (ugi != null) {
            happyTable = createHappyUGITable();
        } else {
            happyTable = new HappyTable(connection, charset);
        }
        return new HbaseConnection(happyTable);
    }

    @Override
    public HbaseConnection getConnection(HbaseOperExecInfo info) throws NoSqlException {
        init();
        checkStatus();
        HappyTable happyTable = null;
        if (ugi != null) {
            happyTable = createHappyUGITable();
        } else {
            happyTable = new HappyTable(connection, charset);
        }
        // This parameter shadows the pool's info field; when it is null the table comes back with
        // no table name set.
        if (info != null) {
            try {
                happyTable.setTableName(TableName.valueOf(info.getTableName()));
            } catch (IOException e) {
                throw new NoSqlException(e.getMessage(), "", NoSqlType.HBASE);
            }
        }
        return new HbaseConnection(happyTable);
    }

    private HappyUGITable createHappyUGITable() throws NoSqlException {
        try {
            // Relogs in from the keytab before each UGI table, so a long-lived pool can renew its
            // Kerberos login.
            ugi.reloginFromKeytab();
        } catch (IOException e) {
            throw new NoSqlException(e.getMessage(), "", NoSqlType.HBASE, e);
        }
        return new HappyUGITable(ugi, configuration, charset);
    }

    /**
     * @return the status
     */
    public NoSqlPoolStatus getStatus() {
        return status;
    }

    /**
     * @return a copy of the info
     */
    @Override
    public HbaseConnectionInfo getConnectionInfo() {
        // Returns a copy so callers can't change the settings this pool was built from.
        return info.copy();
    }

    /**
     * @return the errMsg
     */
    public String getErrorMsg() {
        return errMsg;
    }

    public boolean isCluster() {
        return false;
    }

    private void checkStatus() throws NoSqlException {
        NoSqlUtil.checkStatus(this);
    }

    public CharsetEnum getCharset() throws NoSqlException {
        // Triggers setup just as getConnection does, since charset is resolved only inside init.
        init();
        checkStatus();
        return charset;
    }

}
