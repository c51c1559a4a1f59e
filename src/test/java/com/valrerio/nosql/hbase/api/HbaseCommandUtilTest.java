/*
 * Checks HbaseCommandUtil, which turns shell-style get and scan option strings into HBase Get and
 * Scan requests and decodes cell bytes by named converters. Each test calls the static methods
 * directly with a charset. It then asserts on the built request, on the converters picked per
 * column, or on the BaseException or NoSqlException message for bad input. No cluster is started.
 */
package com.valrerio.nosql.hbase.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrerio.data.bdo.entity.HbaseGetDTO;
import com.valrerio.exception.BaseException;
import com.valrerio.nosql.NoSqlException;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.PrefixFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class HbaseCommandUtilTest {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    @Test
    public void convertsBytesByConverter() {
        // Each case encodes a value with Bytes.toBytes and decodes it with the matching converter
        // name; toString decodes with the charset passed in.
        assertEquals("中文", HbaseCommandUtil.bytesConverter("中文".getBytes(UTF8), "toString", UTF8));
        assertEquals(7, HbaseCommandUtil.bytesConverter(Bytes.toBytes(7), "toInt", UTF8));
        assertEquals(7L, HbaseCommandUtil.bytesConverter(Bytes.toBytes(7L), "toLong", UTF8));
        // The result must equal the Double 1.25, so toBigDecimal is expected to give a double
        // value, not a BigDecimal.
        assertEquals(1.25, HbaseCommandUtil.bytesConverter(Bytes.toBytes(new BigDecimal("1.25")), "toBigDecimal", UTF8));
        assertEquals(true, HbaseCommandUtil.bytesConverter(Bytes.toBytes(true), "toBoolean", UTF8));
        assertEquals(2.5, HbaseCommandUtil.bytesConverter(Bytes.toBytes(2.5), "toDouble", UTF8));
        assertEquals(2.5f, HbaseCommandUtil.bytesConverter(Bytes.toBytes(2.5f), "toFloat", UTF8));
        assertEquals((short) 3, HbaseCommandUtil.bytesConverter(Bytes.toBytes((short) 3), "toShort", UTF8));
        // toHex writes two lower-case digits per byte: 10 becomes 0a and -1 becomes ff.
        assertEquals("0aff", HbaseCommandUtil.bytesConverter(new byte[] {10, -1}, "toHex", UTF8));
        // toStringBinary keeps printable bytes and escapes the others, so the zero byte shows as
        // \x00.
        assertEquals("a\\x00", HbaseCommandUtil.bytesConverter(new byte[] {'a', 0}, "toStringBinary", UTF8));
        Object key = HbaseCommandUtil.bytesConverter(new byte[] {1, 2}, "toBytes", UTF8);
        // toBytes gives a String, but two calls on equal bytes give unequal results, so only the
        // type can be checked.
        assertTrue(key instanceof String && !key.equals(HbaseCommandUtil.bytesConverter(new byte[] {1, 2}, "toBytes", UTF8)));
        // The names match without regard to case: TOINT gives field type code 2, and toBytes gives
        // 99.
        assertEquals(2, HbaseCommandUtil.converterToFieldType("TOINT"));
        assertEquals(99, HbaseCommandUtil.converterToFieldType("toBytes"));
        // A null converter fails like an unknown name, with the name put into the text, so the
        // null case expects "null is unknow converter.".
        for (String converter : new String[] {"toDate", null}) {
            try {
                HbaseCommandUtil.bytesConverter(new byte[0], converter, UTF8);
                fail();
            } catch (BaseException e) {
                assertEquals(converter + " is unknow converter.", e.getMessage());
            }
        }
        try {
            HbaseCommandUtil.converterToFieldType("toDate");
            fail();
        } catch (BaseException e) {
            assertEquals("toDate is unknow converter.", e.getMessage());
        }
    }

    @Test
    public void getCommandBuildsGet() throws Exception {
        // The row key is a separate argument, so its quote is kept as is and is never parsed as
        // command text.
        HbaseQueryDTO dto = HbaseCommandUtil.commandToGet("r'1",
                "{COLUMNS => ['cf:a', 'cf:b:toInt', 'cf2'], VERSIONS => 3, TIMERANGE => [1, 100]}", UTF8);
        Get get = dto.getGet();
        assertEquals("GET", dto.getType());
        assertEquals("r'1", Bytes.toString(get.getRow()));
        assertEquals(3, get.getMaxVersions());
        assertEquals(1, get.getTimeRange().getMin());
        assertEquals(100, get.getTimeRange().getMax());
        // Family cf holds two qualifiers, a and b, with the :toInt suffix dropped. The bare family
        // cf2 names no qualifier, and the test expects no qualifier set for it.
        assertEquals(2, get.getFamilyMap().get(Bytes.toBytes("cf")).size());
        assertEquals(null, get.getFamilyMap().get(Bytes.toBytes("cf2")));
        // Only a column with a third part gets an entry, keyed by family:qualifier. The other
        // columns use the default converter, toString.
        assertEquals(Collections.singletonMap("cf:b", "toInt"), dto.getConverters());
        assertEquals("toString", dto.getConverter());

        // A single quoted column with no braces is also a valid get command.
        dto = HbaseCommandUtil.commandToGet("r1", "'cf:a'", UTF8);
        assertTrue(dto.getGet().getFamilyMap().get(Bytes.toBytes("cf")).contains(Bytes.toBytes("a")));
        // FORMATTER sets the default converter, and TIMESTAMP 5 gives a time range that starts at
        // 5.
        dto = HbaseCommandUtil.commandToGet("r1", "{COLUMN => 'cf', FORMATTER => 'toHex', TIMESTAMP => 5}", UTF8);
        assertEquals("toHex", dto.getConverter());
        assertEquals(5, dto.getGet().getTimeRange().getMin());
    }

    @Test
    public void scanCommandBuildsScan() throws Exception {
        Charset gbk = Charset.forName("GBK");
        // GBK makes the test check that the row bounds are encoded in the charset passed in, not
        // in UTF-8.
        HbaseQueryDTO dto = HbaseCommandUtil.commandToScan(
                "{STARTROW => '行1', STOPROW => '行9', LIMIT => 5, FILTER => \"PrefixFilter('r')\"}", gbk);
        Scan scan = dto.getScan();
        assertEquals("SCAN", dto.getType());
        assertArrayEquals("行1".getBytes(gbk), scan.getStartRow());
        assertArrayEquals("行9".getBytes(gbk), scan.getStopRow());
        assertEquals(5, dto.getLimit());
        assertTrue(scan.getFilter() instanceof PrefixFilter);
        // Without LIMIT the limit is -1; a column with a converter suffix is accepted in a scan
        // too.
        assertEquals(-1, HbaseCommandUtil.commandToScan("{COLUMNS => 'cf:a:toLong'}", UTF8).getLimit());
    }

    @Test
    public void badCommandsFail() throws Exception {
        // An unfinished expression, an unknown key and a bare number must each end in a
        // NoSqlException whose message starts with the get prefix.
        for (String command : new String[] {"{COLUMNS => ", "{NOPE => 1}", "5"}) {
            try {
                HbaseCommandUtil.commandToGet("r1", command, UTF8);
                fail(command);
            } catch (NoSqlException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("get script execute error"));
            }
        }
        try {
            // A bare column string, which commandToGet accepts, is refused by commandToScan.
            HbaseCommandUtil.commandToScan("'cf:a'", UTF8);
            fail();
        } catch (NoSqlException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("scan script execute error"));
        }
        // An entry without a command is accepted. A bad command in the second entry is reported as
        // No.2, counting from 1.
        HbaseGetDTO empty = new HbaseGetDTO();
        empty.setRowKey("r1");
        HbaseGetDTO bad = new HbaseGetDTO();
        bad.setRowKey("r2");
        bad.setCommand("{COLUMNS =>");
        assertEquals(1, HbaseCommandUtil.hbaseGetDTOsToGets(Collections.singletonList(empty), UTF8).size());
        try {
            HbaseCommandUtil.hbaseGetDTOsToGets(Arrays.asList(empty, bad), UTF8);
            fail();
        } catch (NoSqlException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No.2 Get command analysis error"));
        }
    }
}
