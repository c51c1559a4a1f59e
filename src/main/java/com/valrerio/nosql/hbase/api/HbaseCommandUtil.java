/*
 * Turns HBase-shell style get and scan commands into HbaseQueryDTO objects by filling Ruby script
 * templates and evaluating them in one shared JRuby runtime. It also decodes cell bytes by
 * converter name. The four templates are read from the classpath when the class initializes. A
 * missing template is recorded in initMsg and replaced by an empty one, and verif then makes every
 * conversion method fail with that message. The class also builds shell command text and maps
 * converter names to numeric field type codes.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.cache.CacheFactory;
import com.valrerio.data.bdo.entity.HbaseGetDTO;
import com.valrerio.enums.CharsetEnum;
import com.valrerio.exception.BaseException;
import com.valrerio.nosql.NoSqlException;
import com.valrerio.nosql.NoSqlType;
import com.valrerio.utils.EmptyVeify;
import com.valrerio.utils.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.util.Bytes;
import org.jruby.Ruby;
import org.jruby.javasupport.JavaEmbedUtils;
import org.jruby.runtime.builtin.IRubyObject;
import org.springframework.core.io.ClassPathResource;

public class HbaseCommandUtil {

    /**
     * Static fields initialize in textual order, so these readScript calls run first and may set
     * initMsg; the messages survive only because initMsg has no initializer of its own, and adding
     * one, even = null, would wipe them.
     */
    private static final String GET_SCRIPT = readScript("GET");

    private static final String SCAN_SCRIPT = readScript("SCAN");

    private static final String HBASE_CONSTANTS_SCRIPT = readScript("HBASE_CONSTANTS");

    private static final String HBASE_METHOD_SCRIPT = readScript("HBASE_METHOD");

    /**
     * A single runtime shared by every call, created with an empty load-path list.
     */
    private static final Ruby RUBY = JavaEmbedUtils.initialize(new ArrayList<>());

    private static String initMsg;

    /**
     * Reads the classpath file for a name as UTF-8, e.g. "GET" gives
     * com/valrerio/nosql/hbase/api/GET.script. On IOException it appends "<path> not found." to
     * initMsg on a new line after any earlier entry and returns an empty template, so class
     * initialization still completes.
     */
    private static String readScript(String scriptName) {
        String filePath = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream inputStream = null;
        try {
            filePath = String.format("com/valrerio/nosql/hbase/api/%s.script", scriptName);
            ClassPathResource resource = new ClassPathResource(filePath);
            inputStream = resource.getInputStream();
            byteArrayOutputStream = IOUtil.inputStreamToBytes(inputStream);
            return new String(byteArrayOutputStream.toByteArray(), CharsetEnum.UTF_8.getCharset());
        } catch (IOException e) {
            if (initMsg == null) {
                initMsg = String.format("%s not found.", filePath);
            } else {
                initMsg = String.format("%s%n%s not found.", initMsg, filePath);
            }
            return "";
        } finally {
            // Both streams are closed whether or not the read succeeded.
            IOUtil.close(byteArrayOutputStream);
            IOUtil.close(inputStream);
        }
    }

    /**
     * Reports every missing script at once, because readScript collected them.
     */
    private static void verif() {
        if (initMsg != null) {
            throw new BaseException("HbaseCommandUtil_verif_00001", initMsg);
        }
    }

    public static HbaseQueryDTO commandToScan(String command, Charset charset) throws NoSqlException {
        verif();
        // The argument order must match the SCAN template's placeholders: method script, constants
        // script, user command, then charset name.
        String script = String.format(SCAN_SCRIPT, HBASE_METHOD_SCRIPT, HBASE_CONSTANTS_SCRIPT, command, charset.name());
        try {
            // The script's final value is converted to HbaseQueryDTO; any Ruby or conversion error
            // is rethrown as a NoSqlException carrying its message.
            IRubyObject iRubyObject = RUBY.evalScriptlet(script);
            return iRubyObject.toJava(HbaseQueryDTO.class);
        } catch (Exception e) {
            throw new NoSqlException(String.format("scan script execute error, msg:%s", e.getMessage()), null, NoSqlType.HBASE, e);
        }
    }

    public static HbaseQueryDTO commandToGet(String rowKey, String command, Charset charset) throws NoSqlException {
        verif();
        // Same order as the scan case, with rowKey placed before the command.
        String script = String.format(GET_SCRIPT, HBASE_METHOD_SCRIPT, HBASE_CONSTANTS_SCRIPT, rowKey, command, charset.name());
        try {
            IRubyObject iRubyObject = RUBY.evalScriptlet(script);
            return iRubyObject.toJava(HbaseQueryDTO.class);
        } catch (Exception e) {
            throw new NoSqlException(String.format("get script execute error, msg:%s", e.getMessage()), null, NoSqlType.HBASE, e);
        }
    }

    /**
     * Converts in input order and stops at the first failure; messages number entries from 1, so a
     * failure on the third entry reads "No.3 Get command analysis error, ...". An empty list
     * yields an empty list, though verif still runs.
     */
    public static List<HbaseQueryDTO> hbaseGetDTOsToGets(List<HbaseGetDTO> gets, Charset charset) throws NoSqlException {
        verif();
        List<HbaseQueryDTO> queries = new ArrayList<>();
        for (int i = 0; i < gets.size(); i++) {// 转换为命令
            HbaseGetDTO getDTO = gets.get(i);
            try {
                String command = getDTO.getCommand();
                // When EmptyVeify.string reports the command empty, the Ruby empty-hash literal {}
                // is used so the GET template still receives a hash expression.
                if (EmptyVeify.string(command)) {
                    command = "{}";
                }
                queries.add(commandToGet(getDTO.getRowKey(), command, charset));
            } catch (Exception e) {
                throw new NoSqlException(String.format("No.%s Get command analysis error, msg:%s", i + 1, e.getMessage()), null, NoSqlType.HBASE, e);
            }
        }
        return queries;
    }

    public static String getCommandToSql(String table, String rowKey, String command) {
        // e.g. table t1, row r1 and command {COLUMN => 'cf:a'} give: get 't1', 'r1', {COLUMN =>
        // 'cf:a'}.
        return String.format("get '%s', '%s', %s", table, rowKey, command);
    }

    public static String scanCommandToSql(String table, String command) {
        // e.g. table t1 and command {LIMIT => 10} give: scan 't1', {LIMIT => 10}.
        return String.format("scan '%s', %s", table, command);
    }

    public static Object bytesConverter(byte[] bytes, String converter, Charset charset) {
        // Names match case-insensitively. Numeric converters use HBase Bytes decoding, so the byte
        // length must fit the type, e.g. 4 bytes for toInt. toBigDecimal returns a Double, and
        // toBytes returns whatever the binary file cache gives back. toByte, which
        // converterToFieldType accepts, is rejected here as unknown.
        if ("toString".equalsIgnoreCase(converter)) {
            return new String(bytes, charset);
        } else if ("toInt".equalsIgnoreCase(converter)) {
            return Bytes.toInt(bytes);
        } else if ("toLong".equalsIgnoreCase(converter)) {
            return Bytes.toLong(bytes);
        } else if ("toBigDecimal".equalsIgnoreCase(converter)) {
            return Bytes.toBigDecimal(bytes).doubleValue();
        } else if ("toBoolean".equalsIgnoreCase(converter)) {
            return Bytes.toBoolean(bytes);
        } else if ("toDouble".equalsIgnoreCase(converter)) {
            return Bytes.toDouble(bytes);
        } else if ("toFloat".equalsIgnoreCase(converter)) {
            return Bytes.toFloat(bytes);
        } else if ("toShort".equalsIgnoreCase(converter)) {
            return Bytes.toShort(bytes);
        } else if ("toHex".equalsIgnoreCase(converter)) {
            return Bytes.toHex(bytes);
        } else if ("toStringBinary".equalsIgnoreCase(converter)) {
            return Bytes.toStringBinary(bytes);
        } else if ("toBytes".equalsIgnoreCase(converter)) {
            return CacheFactory.addBinaryFileCache(bytes);
        } else {
            throw new BaseException("HbaseCommandUtil_bytesConverter_00001", String.format("%s is unknow converter.", converter));
        }
    }

    //与RUBY脚本命令相对应。
    public static int converterToFieldType(String converter) {
        // toString, toHex and toStringBinary share one code, matching bytesConverter returning a
        // String for all three; unknown names throw BaseException.
        if ("toString".equalsIgnoreCase(converter)) {
            return 1;
        } else if ("toInt".equalsIgnoreCase(converter)) {
            return 2;
        } else if ("toLong".equalsIgnoreCase(converter)) {
            return 8;
        } else if ("toByte".equalsIgnoreCase(converter)) {
            return 14;
        } else if ("toBigDecimal".equalsIgnoreCase(converter)) {
            return 10;
        } else if ("toBoolean".equalsIgnoreCase(converter)) {
            return 7;
        } else if ("toDouble".equalsIgnoreCase(converter)) {
            return 11;
        } else if ("toFloat".equalsIgnoreCase(converter)) {
            return 3;
        } else if ("toShort".equalsIgnoreCase(converter)) {
            return 13;
        } else if ("toHex".equalsIgnoreCase(converter)) {
            return 1;
        } else if ("toStringBinary".equalsIgnoreCase(converter)) {
            return 1;
        } else if ("toBytes".equalsIgnoreCase(converter)) {
            return 99;
        } else {
            throw new BaseException("HbaseCommandUtil_converterToFieldType_00001", String.format("%s is unknow converter.", converter));
        }
    }
}
