package com.valrerio.nosql.hbase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.util.Base64Utils;

public class KerberosUtil {

    private static final File KEYTAB_DIR = new File(System.getProperty("java.io.tmpdir"), "valrerio-keytab");

    /**
     * Writes the Base64 keytab content to a file of its own for the volume and the pool name.
     *
     * @return the file's absolute path
     */
    public static String createKeytab(String volumeName, String name, String keytab) throws IOException {
        File dir = new File(KEYTAB_DIR, volumeName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(String.format("can not create directory %s.", dir.getAbsolutePath()));
        }
        File file = new File(dir, name + ".keytab");
        byte[] bytes;
        try {
            bytes = Base64Utils.decodeFromString(keytab);
        } catch (IllegalArgumentException e) {
            throw new IOException(String.format("keytab of %s is not Base64: %s", name, e.getMessage()), e);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(bytes);
        }
        return file.getAbsolutePath();
    }
}
