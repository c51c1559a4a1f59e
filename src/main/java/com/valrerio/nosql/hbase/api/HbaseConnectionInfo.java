/*
 * Holds one pool's cluster settings as mutable fields, with copy() for an independent snapshot and
 * toString() for a readable summary. The two ways of reaching the cluster are kept side by side,
 * and confFileMode decides which group toString prints. Nothing here checks that the chosen group
 * is complete.
 */
package com.valrerio.nosql.hbase.api;

import java.util.ArrayList;
import java.util.List;

/**
 * How a pool reaches its cluster: the ZooKeeper quorum (path), its client port and extra params,
 * or a Base64 hbase-site.xml (confFile with confFileMode); with user and a Base64 keytab, through
 * Kerberos.
 */
public class HbaseConnectionInfo {

    private String           volumeName;
    private String           name;
    private String           charset;
    private String           path;
    private int              port;
    private List<HbaseParam> params;
    private boolean          confFileMode;
    private String           confFile;
    /** The Kerberos principal. */
    private String           user;
    private String           keytab;
    /** The row cap of a query; 0 or less means none. */
    private int              maxRowCount;

    public HbaseConnectionInfo copy() {
        // Strings are immutable, so sharing them does not tie the copy to the original.
        HbaseConnectionInfo info = new HbaseConnectionInfo();
        info.volumeName = volumeName;
        info.name = name;
        info.charset = charset;
        info.path = path;
        info.port = port;
        // The list itself is copied, so adding or removing params on one side does not affect the
        // other; the HbaseParam objects are shared, and since they have no setters neither side
        // can change them.
        info.params = params == null ? null : new ArrayList<>(params);
        info.confFileMode = confFileMode;
        info.confFile = confFile;
        info.user = user;
        info.keytab = keytab;
        info.maxRowCount = maxRowCount;
        return info;
    }

    /**
     * The settings, without the content of the conf file and the keytab.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("charset:").append(charset).append("\nconfFileMode:").append(confFileMode);
        // Only the group chosen by confFileMode is printed; with confFileMode true and a
        // 2000-character confFile the line reads "confFile:2000 chars", and path, port and params
        // are left out.
        if (confFileMode) {
            // A null conf file prints as 0 chars.
            sb.append("\nconfFile:").append(confFile == null ? 0 : confFile.length()).append(" chars");
        } else {
            sb.append("\npath:").append(path).append("\nport:").append(port);
            if (params != null) {
                for (HbaseParam param : params) {
                    // One line per param as name:value; a null list prints none.
                    sb.append("\n").append(param.getName()).append(":").append(param.getValue());
                }
            }
        }
        // The keytab appears only as "set" or "none", never as its content.
        sb.append("\nuser:").append(user).append("\nkeytab:").append(keytab == null ? "none" : "set");
        return sb.append("\nmaxRowCount:").append(maxRowCount).toString();
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public List<HbaseParam> getParams() {
        return params;
    }

    public void setParams(List<HbaseParam> params) {
        this.params = params;
    }

    public boolean isConfFileMode() {
        return confFileMode;
    }

    public void setConfFileMode(boolean confFileMode) {
        this.confFileMode = confFileMode;
    }

    public String getConfFile() {
        return confFile;
    }

    public void setConfFile(String confFile) {
        this.confFile = confFile;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getKeytab() {
        return keytab;
    }

    public void setKeytab(String keytab) {
        this.keytab = keytab;
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }
}
