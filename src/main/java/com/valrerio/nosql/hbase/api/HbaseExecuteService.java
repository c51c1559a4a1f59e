/*
 * Runs a configured HBase read (a batch of row-key gets or one scan) against a pooled connection
 * and turns the result into an ExecuteBDOResponse holding column metadata and a row matrix.
 * execute substitutes request parameters into the commands, builds a shell-style text of the query
 * for display, and fetches through the table handle, using doAsIO when the handle is a
 * HappyUGITable. Batch gets and scans feed each Result through foreachResult, which applies the
 * row cap, the command limit and the page window before a converter writes row maps into a shared
 * values list. The multi-version flag is set before any fetch, so each stored cell becomes its own
 * row under six fixed columns. Row caps, paging bounds and counters live in one MultiResultDTO
 * that is shared by all these calls.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.bdo.Parameter;
import com.valrerio.components.SingletonInstancePool;
import com.valrerio.constant.DataResourceConsts;
import com.valrerio.context.HappySpringContext;
import com.valrerio.data.bdo.entity.HbaseDataObject;
import com.valrerio.data.bdo.entity.HbaseGetDTO;
import com.valrerio.data.service.HbaseExecuteDTO;
import com.valrerio.db.FieldInfo;
import com.valrerio.exception.BaseException;
import com.valrerio.knowledge.response.ExecuteBDOResponse;
import com.valrerio.nosql.NoSqlException;
import com.valrerio.service.dnserver.SystemOperationService;
import com.valrerio.utils.DataI18nUtils;
import com.valrerio.utils.DataTypeUtil;
import com.valrerio.utils.DateUtil;
import com.valrerio.utils.EmptyVeify;
import com.valrerio.utils.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;

/**
 * Stateless apart from constants; all per-request state is built inside execute and handed down to
 * the private helpers as arguments.
 */
public class HbaseExecuteService {

    /**
     * Instances come from SingletonInstancePool rather than the private constructor, so callers
     * share one pooled instance per class.
     */
    public static HbaseExecuteService getInstance() {
        return SingletonInstancePool.getInstance(HbaseExecuteService.class);
    }

    private HbaseExecuteService() {
    }

    /**
     * Prints Double values in the string row matrix with up to ten fractional digits and no
     * trailing zeros, e.g. 2.0 becomes "2" and 1.50 becomes "1.5".
     */
    private static final DecimalFormat NUMBERFORMAT =new DecimalFormat("#.##########");
    
    //多版本时的多个字段名称
    public static final String ROW_KEY = "Row";
    /**
     * Each constant is both a column name in the field metadata and a key in every row map, so the
     * lookups that build the row matrix depend on them matching.
     */
    public static final String FAMILY_KEY = "Family";
    public static final String QUALIFIER_KEY = "Qualifier";
    public static final String VALUE_KEY = "Value";
    public static final String TIMESTAMP_KEY = "Timestamp";
    public static final String DATATYPE_KEY = "DataType";


    /**
     * Returns the response rather than throwing for an over-cap result; setup, validation and
     * HBase failures are raised as BaseException with distinct codes. Paging and caps are resolved
     * first, then the table handle is opened, then the get or scan branch fills values, and the
     * shared tail converts values into the response.
     */
    public ExecuteBDOResponse execute(HbaseDataObject dataObject, HbaseConnectionPool pool,HbaseExecuteDTO executeDTO){
        // Parameter names map to values for placeholder replacement; when two parameters share a
        // name, the later one wins.
        Map<String,String> entityMap=new HashMap<String,String>();
        if(!EmptyVeify.list(executeDTO.getParameters())){
            for(Parameter entity:executeDTO.getParameters()){
                entityMap.put(entity.getName(),entity.getValue());
            }
        }

        final ExecuteBDOResponse response = new ExecuteBDOResponse();
        Map<String,FieldInfo> fieldInfoMap=new LinkedHashMap<String,FieldInfo>();
        final List<Map<String,Object>> values=new ArrayList<Map<String,Object>>();
        final MultiResultDTO multiResultDTO=new MultiResultDTO();

        // Page bounds are only set for large-query mode with positive page number and size, e.g.
        // pageNo 3 and pageRows 20 give start 40 and end 60, so foreachResult keeps fetched
        // positions 41 through 60.
        if(executeDTO.isLargeQueryMode()){
            if(executeDTO.getPageNo()>0 && executeDTO.getPageRows()>0){
                multiResultDTO.setStartNum((executeDTO.getPageNo()-1)*executeDTO.getPageRows());
                multiResultDTO.setEndNum(executeDTO.getPageNo()*executeDTO.getPageRows());
            }
        }

        // Set before any fetch so every later branch takes the per-cell path; the fixed six-column
        // layout is seeded right after so only-struct requests can return it without touching
        // HBase.
        multiResultDTO.setMultiVersions(true);
        multiVersionsSetFieldInfo(fieldInfoMap);

        // The cap falls back in order: the request value, then the data source setting, then the
        // global performance setting, each used only while the previous one is zero or negative.
        multiResultDTO.setMaxTotal(executeDTO.getMaxRowCount());
        if(multiResultDTO.getMaxTotal()<=0){
            //查询本身未限制结果条数时，以数据源配置为准
            multiResultDTO.setMaxTotal(pool.getConnectionInfo().getMaxRowCount());
        }
        if(multiResultDTO.getMaxTotal()<=0){
            // 全局配置
            SystemOperationService service=HappySpringContext.getBean(SystemOperationService.class);
            multiResultDTO.setMaxTotal(service.getPerformanceConfig().getGlobalMaxRow());
        }

        String sql=null;
        // Checked before a connection is requested, so a missing table fails without touching the
        // pool.
        if(EmptyVeify.string(dataObject.getTable())){
            throw new BaseException("HbaseExecuteService_execute_10001","[Table] value is required.");
        }
        HappyTable happyTable = null;
        try {
            HbaseOperExecInfo hbaseOperExecInfo=new HbaseOperExecInfo(dataObject.getTable());
            happyTable=pool.getConnection(hbaseOperExecInfo).operationExecutor();
        } catch (NoSqlException e) {
            throw new BaseException("HbaseExecuteService_execute_20001",
                    String.format("table %s get operation executor failure, msg:%s",dataObject.getTable(),e.getMessage()),e);
        }
        // This charset encodes row keys when commands are turned into Get and Scan objects and
        // decodes every row, family and qualifier read back, so both directions use the same table
        // setting.
        final Charset charset = happyTable.getCharset().getCharset();
        // get
        if(dataObject.getCommandType()==1){
            // Validates and rewrites each get in place before either branch runs: an empty command
            // becomes "{}", then placeholders in the command and the row key are replaced from
            // entityMap. The one-based index in the error message points at the failing entry.
            for (int i=0;i<dataObject.getGets().size();i++) {
                HbaseGetDTO getDTO = dataObject.getGets().get(i);
                if(EmptyVeify.string(getDTO.getRowKey())){
                    throw new BaseException("HbaseExecuteService_execute_20001",String.format("No.%s GET param [RowKey] value is required."
                            ,i+1));
                }
                if(EmptyVeify.string(getDTO.getCommand())){
                    getDTO.setCommand("{}");
                }
                getDTO.setCommand(StringUtil.customParamReplace(getDTO.getCommand(),entityMap));
                getDTO.setRowKey(StringUtil.customParamReplace(getDTO.getRowKey(),entityMap));
            }
            // A single get bypasses foreachResult, so neither the row cap, the limit nor the page
            // window applies to it.
            if(dataObject.getGets().size()==1){ // 单条get
                try {
                    HbaseGetDTO getDTO=dataObject.getGets().get(0);
                    String command=getDTO.getCommand();
                    sql=HbaseCommandUtil.getCommandToSql(dataObject.getTable(),getDTO.getRowKey()
                            ,command);
                    final HbaseQueryDTO get = HbaseCommandUtil.commandToGet(getDTO.getRowKey(),command,charset);
                    // Only-struct requests return the seeded columns and the query text before any
                    // data is read from HBase.
                    if(multiResultDTO.isMultiVersions() && executeDTO.isOnlyStruct()){
                        //加载字段
                        response.setFieldInfos(new ArrayList<>(fieldInfoMap.values()).toArray(new FieldInfo[]{}));
                        response.setViewMsg(new ExecuteBDOResponse.ViewMsg(sql,executeDTO.getViewAlias()));
                        return response;
                    }

                    // HappyUGITable handles must run their Table calls inside doAsIO, while other
                    // handles are queried directly; both paths write into the same values list.
                    if(happyTable instanceof HappyUGITable) {
                        ((HappyUGITable)happyTable).doAsIO(new HappyUGITable.TableExec<Object>() {
                            @Override
                            public Object exec(Table table) throws IOException, InterruptedException {
                                Result result=table.get(get.getGet());
                                if(multiResultDTO.isMultiVersions()){
                                    multiVersionsResultToDatas(executeDTO,charset,result,get,values);
                                }else {
                                    resultToDatas(executeDTO,charset,result,get,fieldInfoMap,values);
                                }
                                return null;
                            }
                        });
                    } else {
                        Result result=happyTable.get(get.getGet());
                        if(multiResultDTO.isMultiVersions()){
                            multiVersionsResultToDatas(executeDTO,charset,result,get,values);
                        }else {
                            resultToDatas(executeDTO,charset,result,get,fieldInfoMap,values);
                        }
                    }
                    // Both counters are set to 1 even when the row does not exist, while values
                    // may hold one row per cell or none.
                    multiResultDTO.setFetchRsRowCount(1);
                    multiResultDTO.setRowCount(1);
                } catch (NoSqlException e) {
                    throw new BaseException("HbaseExecuteService_execute_30000",e.getMessage(),e);
                } catch (IOException e){
                    throw new BaseException("HbaseExecuteService_execute_30001",String.format("hbase get error, msg:%s",e.getMessage()),e);
                }
            }else{// 批量get
                try {
                    // The display text joins one get statement per entry with newlines, in the
                    // same order as dataObject.getGets().
                    StringBuffer sb=new StringBuffer();
                    for(HbaseGetDTO getDTO:dataObject.getGets()){
                        if(sb.length()>0){
                            sb.append("\n");
                        }
                        sb.append(HbaseCommandUtil.getCommandToSql(dataObject.getTable(),getDTO.getRowKey()
                                ,getDTO.getCommand()));
                    }
                    sql=sb.toString();
                    // gets keeps each entry's converters beside its Get; hbaseGets is the plain
                    // list HBase needs for one batched call.
                    final List<HbaseQueryDTO> gets = HbaseCommandUtil.hbaseGetDTOsToGets(dataObject.getGets(),
                            charset);
                    final List<Get> hbaseGets=new ArrayList<Get>();
                    for(HbaseQueryDTO get:gets){
                        hbaseGets.add(get.getGet());
                    }
                    if(multiResultDTO.isMultiVersions() && executeDTO.isOnlyStruct()){
                        //加载字段
                        response.setFieldInfos(new ArrayList<>(fieldInfoMap.values()).toArray(new FieldInfo[]{}));
                        response.setViewMsg(new ExecuteBDOResponse.ViewMsg(sql,executeDTO.getViewAlias()));
                        return response;
                    }

                    if(happyTable instanceof HappyUGITable) {
                        ((HappyUGITable) happyTable).doAsIO(new HappyUGITable.TableExec<Object>() {
                            @Override
                            public Object exec(Table table) throws IOException, InterruptedException {
                                // The results come back in the same order as hbaseGets, and gets is
                                // indexed in parallel with them. Both lists must keep the order of
                                // dataObject.getGets().
                                Result[] results = table.get(hbaseGets);
                                // A false return from foreachResult means the row cap was hit and
                                // the response will be an error, so the remaining results are not
                                // examined.
                                for(int i=0;i<results.length;i++){
                                    Result result=results[i] ;
                                    HbaseQueryDTO get=gets.get(i);
                                    if (!foreachResult(multiResultDTO,executeDTO, charset, result, get,fieldInfoMap,values)){
                                        break;
                                    }
                                }
                                return null;
                            }
                        });
                    } else {
                        Result[] results = happyTable.get(hbaseGets);
                        for(int i=0;i<results.length;i++){
                            Result result=results[i] ;
                            HbaseQueryDTO get=gets.get(i);
                            if (!foreachResult(multiResultDTO,executeDTO, charset, result, get,fieldInfoMap,values)){
                                break;
                            }
                        }
                    }
                } catch (NoSqlException e) {
                    throw new BaseException("HbaseExecuteService_execute_40000",e.getMessage(),e);
                } catch (IOException e){
                    throw new BaseException("HbaseExecuteService_execute_40001",String.format("hbase gets error, msg:%s",e.getMessage()),e);
                }
            }
        }else if(dataObject.getCommandType()==2){ // scan
            final HbaseQueryDTO scan;
            // With no command, the whole table is scanned with the toString converter and a limit
            // of -1, meaning the command sets no limit.
            if(EmptyVeify.string(dataObject.getCommand())){
                scan = new HbaseQueryDTO();
                scan.setScan(new Scan());
                scan.setConverter("toString");
                scan.setType("SCAN");

                sql = String.format("scan '%s'", dataObject.getTable());
                multiResultDTO.setLimit(-1);
            }else{
                String command=StringUtil.customParamReplace(dataObject.getCommand(),entityMap);
                sql=HbaseCommandUtil.scanCommandToSql(dataObject.getTable(),command);
                try {
                    scan = HbaseCommandUtil.commandToScan(command,
                            charset);
                } catch (NoSqlException e) {
                    throw new BaseException("HbaseExecuteService_execute_20000",
                            String.format("scan [Command] change to hbase scan failure, msg:%s",e.getMessage()),e);
                }
                // The command's own limit becomes the starting cap on how many Results are stored.
                multiResultDTO.setLimit(scan.getLimit());
            }
            // 如果取前N条数据
            if(!executeDTO.isLargeQueryMode()){
                 // Outside large-query mode a positive fetch count can only tighten the limit,
                 // e.g. limit 100 with fetch count 10 gives 10, limit -1 with fetch count 10 gives
                 // 10, and fetch count 0 leaves the limit unchanged.
                 if (executeDTO.getFetchCount() > 0 && (executeDTO.getFetchCount()< multiResultDTO.getLimit()
                         || multiResultDTO.getLimit()==-1)){
                    multiResultDTO.setLimit(executeDTO.getFetchCount());
                }
            }
            if(multiResultDTO.isMultiVersions() && executeDTO.isOnlyStruct()){
                //加载字段
                response.setFieldInfos(new ArrayList<>(fieldInfoMap.values()).toArray(new FieldInfo[]{}));
                response.setViewMsg(new ExecuteBDOResponse.ViewMsg(sql,executeDTO.getViewAlias()));
                return response;
            }
            try {
                if(!(happyTable instanceof HappyUGITable)){
                    // try-with-resources closes the scanner even when the loop breaks early or
                    // HBase throws mid-iteration.
                    try (ResultScanner resultScanner = happyTable.getScanner(scan.getScan())) {
                        for (Result result : resultScanner) {
                            if (!foreachResult(multiResultDTO,executeDTO, charset, result, scan,fieldInfoMap,values)){
                                break;
                            }
                        }
                    }
                }else{
                    ((HappyUGITable)happyTable).doAsIO(new HappyUGITable.TableExec<Object>() {
                        @Override
                        public Object exec(Table table) throws IOException, InterruptedException {
                            // Same loop as the direct branch, run inside doAsIO; the scanner is
                            // opened and closed within the exec call.
                            try (ResultScanner resultScanner = table.getScanner(scan.getScan())) {
                                for (Result result : resultScanner) {
                                    if (!foreachResult(multiResultDTO,executeDTO, charset, result, scan,fieldInfoMap,values)){
                                        break;
                                    }
                                }
                            }
                            return null;
                        }
                    });
                }
            } catch (IOException e){
                throw new BaseException("HbaseExecuteService_execute_50001",String.format("hbase scan error, msg:%s",e.getMessage()),e);
            }
        }else {
            // Any command type other than 1 or 2 is rejected only after the table handle has been
            // opened.
            throw new BaseException("HbaseExecuteService_execute_19900","[CommandType] value must be 1 or 2.");
        }

        // The query text is attached before the cap check so the error response still shows what
        // was run.
        response.setViewMsg(new ExecuteBDOResponse.ViewMsg(sql,executeDTO.getViewAlias()));

        // Sign 2 is set only by foreachResult when the cap is exceeded and the caller did not ask
        // for a total count; the response then carries error -10024 and no rows.
        if(multiResultDTO.getMaxTotalSign()==2){
            StringBuilder sb = new StringBuilder();
            sb.append(DataI18nUtils.getMessage(DataResourceConsts.DataResourceNameEnum.HRDATA_OUTOF_MAX_RESULT_ROW_COUNT.name(),
                    multiResultDTO.getMaxTotal()));
            response.setBdoType(7);
            response.getError().fillErrorInfo(-10024, sb.toString());
            return response;
        }else {

            // Column order follows insertion into the LinkedHashMap, which puts the six seeded
            // columns first in their seeded order.
            List<FieldInfo> fis=new ArrayList<FieldInfo>(fieldInfoMap.values());
            FieldInfo[] fieldInfos=fis.toArray(new FieldInfo[]{});
            response.setFieldInfos(fieldInfos);
            if(!executeDTO.isOnlyStruct()){
                // originalRowCount is the number of Results fetched, which can exceed the stored
                // row count when a limit or page window drops rows.
                if (executeDTO.isFetchRsRowCount() || executeDTO.isLargeQueryMode()) {
                    response.setOriginalRowCount(multiResultDTO.getFetchRsRowCount());
                }

                // In multi-version mode values holds one entry per cell, so a fetch count measured
                // in Results can still yield more entries, e.g. 10 Results with three cells each
                // give 30 entries.
                int maxNum = values.size();
                response.setRowCount(multiResultDTO.getRowCount());
                if (!executeDTO.isLargeQueryMode() && executeDTO.getFetchCount()>0){
                    // Trims per-cell entries to the fetch count: with 15 entries and fetch count
                    // 10, originalRowCount becomes 15 and only the first 10 entries are emitted.
                    if (values.size() > executeDTO.getFetchCount() && multiResultDTO.isMultiVersions()) {
                        // 多版本时勾选获取记录数时
                        response.setOriginalRowCount(maxNum);
                        maxNum = executeDTO.getFetchCount();
                        response.setRowCount(maxNum);
                    }
                }
                if(!executeDTO.isReceiveBaseData()){
                    // Builds a string matrix; a missing value becomes a default chosen by the
                    // column type code, so a cell whose Value was excluded shows "" because Value
                    // has type 1.
                    String[][] datas=new String[maxNum][fieldInfos.length];
                    for (int i=0;i<maxNum;i++){
                        for(int k=0;k<fieldInfos.length;k++){
                            FieldInfo field=fieldInfos[k];
                            Object val=values.get(i).get(field.getFieldName());
                            if(val==null){
                                int type=field.getType();
                                // These type codes default to "0", which covers the Timestamp
                                // column (type 8) and the DataType column (type 2).
                                if(type==2||type==3||type==8||type==13||type==14||type==10||type==11){
                                    datas[i][k] = "0";
                                }else if(type==7||type==12){
                                    datas[i][k] = "false";
                                }else{
                                    datas[i][k] = "";
                                }
                            }else{
                                // Doubles go through NUMBERFORMAT and Dates through a fixed
                                // second-precision pattern; every other value uses its toString.
                                if(val instanceof Double){
                                    datas[i][k]= NUMBERFORMAT.format(val);
                                }else if(val instanceof Date){
                                    datas[i][k]= DateUtil.format((Date)val,"yyyy-MM-dd HH:mm:ss");
                                } else{
                                    datas[i][k]=val.toString();
                                }
                            }
                        }
                    }
                    response.setRowData(datas);
                }else {
                    // Raw objects are kept as stored, so missing values stay null instead of
                    // getting type defaults.
                    Object[][] datas=new Object[maxNum][fieldInfos.length];
                    for (int i=0;i<maxNum;i++){
                        for(int k=0;k<fieldInfos.length;k++){
                            datas[i][k]=values.get(i).get(fieldInfos[k].getFieldName());
                        }
                    }
                    response.putDatas(datas);
                }
                // Sign 1 means rows past the cap were counted but not stored; the log message
                // reports the fetched total against the cap.
                if (multiResultDTO.getMaxTotalSign() == 1) {
                    response.setLogInfo(String
                            .format("当前查询结果总记录数[%s]超过最大记录数[%s]限制，为提高系统执行效率，请检查以下内容并优化：%n1、请检查确认查询过滤条件是否完整？%n2、请分析查询结果是否可进一步聚合%n提醒：%n1、在报表中引用当前查询时，请确认当前查询必要条件中引用的报表参数不允许为空！%n2、如果报表中引用当前查询，并且报表的数据模式为“海量模式”，可忽略上述警告！%n"
                                    , response.getOriginalRowCount(), multiResultDTO.getMaxTotal()));

                    response.setLogType(1);
                }
            }

        }
        // Also reached by the only-struct scan path when it does not return early, so every normal
        // exit marks the response with the same type.
        response.setBdoType(7);
        return response;
    }

    // 遍历结果集
    private boolean foreachResult(MultiResultDTO multiResultDTO,HbaseExecuteDTO executeDTO,
								  Charset charset, Result result,
            HbaseQueryDTO query, Map<String,FieldInfo> fieldInfoMap, List<Map<String,Object>> values){
        // The counter is bumped first, so it is the one-based position of this Result. Past the
        // cap with a requested total count, the sign becomes 1 and the Result is counted but not
        // stored, unless only the structure is wanted. Without a requested count it becomes 2 and
        // iteration stops, or only-struct requests get sign 1 and fall through.
        multiResultDTO.setFetchRsRowCount(multiResultDTO.getFetchRsRowCount() + 1);
        //判断获取最大结果记录数
        if(multiResultDTO.getMaxTotal()>0 && multiResultDTO.getFetchRsRowCount()>multiResultDTO.getMaxTotal()){
            if(executeDTO.isFetchRsRowCount()){
                multiResultDTO.setMaxTotalSign(1);
                if(!executeDTO.isOnlyStruct()){
                    return true;
                }
            } else{
                if(executeDTO.isOnlyStruct()){
                    multiResultDTO.setMaxTotalSign(1);
                }else{
                    multiResultDTO.setMaxTotalSign(2);
                    return false;
                }
            }
        }
        // Results past the limit return true without being stored, so iteration goes on and the
        // counter keeps counting toward the total, e.g. with limit 10 positions 11 onward are only
        // counted.
        if(multiResultDTO.getLimit()>0 && multiResultDTO.getFetchRsRowCount() > multiResultDTO.getLimit()){
            return true;
        }
        //判断是否有分页，用于大数据量分页
        if(multiResultDTO.getEndNum() > 0 && multiResultDTO.getEndNum() >= multiResultDTO.getStartNum()){
            // Only positions inside the half-open window (start, end] are stored, e.g. start 40
            // and end 60 keep positions 41 to 60 while earlier ones are only counted.
            if(multiResultDTO.getFetchRsRowCount()>multiResultDTO.getStartNum()
                    && multiResultDTO.getFetchRsRowCount() <= multiResultDTO.getEndNum()){
                multiResultDTO.setRowCount(multiResultDTO.getRowCount()+1);
                if(multiResultDTO.isMultiVersions()){
                    multiVersionsResultToDatas(executeDTO,charset,result,query,values);
                }else {
                    resultToDatas(executeDTO,charset,result,query,fieldInfoMap,values);
                }
            }
        }else{
            // With no page window, every Result that passed the cap and limit checks is stored and
            // counted.
            multiResultDTO.setRowCount(multiResultDTO.getRowCount()+1);
            if(multiResultDTO.isMultiVersions()){
                multiVersionsResultToDatas(executeDTO,charset,result,query,values);
            }else {
                resultToDatas(executeDTO,charset,result,query,fieldInfoMap,values);
            }
        }
        // True tells the callers' loops to keep going; only the cap case above returns false.
        return true;
    }

    /**
     * Stores one map per Result with the row key under Row and each cell under a family:qualifier
     * column. Columns are discovered from the cells and added to the shared fieldInfoMap, so the
     * column set grows as more rows are read.
     */
    private void resultToDatas(HbaseExecuteDTO executeDTO, Charset charset, Result result,
            HbaseQueryDTO query,Map<String, FieldInfo> fieldInfoMap, List<Map<String,Object>> values) {
        byte[] bytes;
        List<Cell> cells = result.listCells();
        // A per-column converter overrides the query-wide default when its family:qualifier key
        // matches exactly.
        Map<String, String> converters = query.getConverters()==null?new HashMap<String, String>():query.getConverters();
        String converter = query.getConverter();
        //封装字段信息
        if(!fieldInfoMap.containsKey(ROW_KEY)){
            FieldInfo fieldInfo=new FieldInfo();
            fieldInfo.setFieldName(ROW_KEY);
            fieldInfo.setType(1);
            fieldInfo.setDisplayName(ROW_KEY);
            fieldInfo.setAsName(ROW_KEY);
            fieldInfoMap.put(ROW_KEY,fieldInfo);
        }

        // The map is added before the cells are checked, so a Result with no cells still yields a
        // row with every field missing.
        Map<String,Object> value=new HashMap<>();
        values.add(value);
        if(cells!=null) {
            for (Cell cell : cells) {
                // The row key is copied from the first cell, including a delete marker, because
                // every cell of one Result shares the same row.
                if(!value.containsKey(ROW_KEY)){
                    bytes = new byte[cell.getRowLength()];
                    System.arraycopy(cell.getRowArray(), cell.getRowOffset(), bytes, 0, cell.getRowLength());
                    value.put(ROW_KEY,HbaseCommandUtil.bytesConverter(bytes,"toString",charset));
                }
                if(CellUtil.isDelete(cell)){
                    continue;
                }
                bytes = new byte[cell.getFamilyLength()];
                System.arraycopy(cell.getFamilyArray(), cell.getFamilyOffset(), bytes, 0, cell.getFamilyLength());
                String family = (String)HbaseCommandUtil.bytesConverter(bytes,"toString",charset);

                bytes = new byte[cell.getQualifierLength()];
                System.arraycopy(cell.getQualifierArray(), cell.getQualifierOffset(), bytes, 0, cell.getQualifierLength());
                String qualifier = (String)HbaseCommandUtil.bytesConverter(bytes,"toString",charset);
                String key = String.format("%s:%s",family,qualifier);
                String valConverter=converter;
                if(converters.containsKey(key)){
                    valConverter=converters.get(key);
                }
                // A column's type is fixed by the converter in force when it is first seen; later
                // rows do not change it.
                if(!fieldInfoMap.containsKey(key)) {

                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.setFieldName(key);
                    fieldInfo.setType(HbaseCommandUtil.converterToFieldType(valConverter));
                    fieldInfo.setDisplayName(key);
                    fieldInfo.setAsName(key);
                    fieldInfoMap.put(key,fieldInfo);
                }
                // Values are skipped only when binary exclusion is requested and the converter is
                // toBytes, matched without regard to case; the column stays listed and its value
                // is missing.
                if(!executeDTO.getExceptBinaryData() || !"toBytes".equalsIgnoreCase(valConverter)){
                    bytes = new byte[cell.getValueLength()];
                    System.arraycopy(cell.getValueArray(), cell.getValueOffset(), bytes, 0, cell.getValueLength());
                    value.put(key,HbaseCommandUtil.bytesConverter(bytes,valConverter,charset));
                }
            }
        }
    }


    /**
     * Stores one map per non-delete cell, so versions of the same column come out as separate rows
     * carrying their own timestamps. Unlike the per-Result path it never touches the column
     * metadata, which relies on the seeded six columns.
     */
    private void multiVersionsResultToDatas(HbaseExecuteDTO executeDTO,Charset charset, Result result,
            HbaseQueryDTO query, List<Map<String,Object>> values) {
        byte[] bytes;
        Map<String, String> converters = query.getConverters()==null?new HashMap<String, String>():query.getConverters();
        String converter = query.getConverter();
        List<Cell> cells = result.listCells();

        // A Result with no cells adds nothing, so a missing row key gives an empty result rather
        // than a blank row.
        if(cells!=null) {
            for (Cell cell : cells) {
                if(CellUtil.isDelete(cell)){
                    continue;
                }

                Map<String,Object> value=new HashMap<>();
                values.add(value);
                bytes = new byte[cell.getRowLength()];
                System.arraycopy(cell.getRowArray(), cell.getRowOffset(), bytes, 0, cell.getRowLength());
                value.put(ROW_KEY,HbaseCommandUtil.bytesConverter(bytes,"toString",charset));

                bytes = new byte[cell.getFamilyLength()];
                System.arraycopy(cell.getFamilyArray(), cell.getFamilyOffset(), bytes, 0, cell.getFamilyLength());
                String family = (String)HbaseCommandUtil.bytesConverter(bytes,"toString",charset);
                value.put(FAMILY_KEY,family);

                bytes = new byte[cell.getQualifierLength()];
                System.arraycopy(cell.getQualifierArray(), cell.getQualifierOffset(), bytes, 0, cell.getQualifierLength());
                String qualifier = (String)HbaseCommandUtil.bytesConverter(bytes,"toString",charset);
                value.put(QUALIFIER_KEY,qualifier);

                // 二进制数据在要求排除时不写入值
                String key = String.format("%s:%s",family,qualifier);
                String valConverter=converter;
                if(converters.containsKey(key)){
                    valConverter=converters.get(key);
                }
                // The data type code is derived from the converter once and both stored in the row
                // and used for the binary exclusion test below.
                int dataType = HbaseCommandUtil.converterToFieldType(valConverter);
                value.put(TIMESTAMP_KEY,cell.getTimestamp());
                value.put(DATATYPE_KEY,dataType);
                // Exclusion here compares the type code with 99 rather than the converter name;
                // excluded cells keep their Row, Family, Qualifier, Timestamp and DataType entries
                // but have no Value.
                if(!executeDTO.getExceptBinaryData() || 99 != dataType){
                    bytes = new byte[cell.getValueLength()];
                    System.arraycopy(cell.getValueArray(), cell.getValueOffset(), bytes, 0, cell.getValueLength());
                    Object val = HbaseCommandUtil.bytesConverter(bytes,valConverter,charset);
                    // Converted values are turned into strings, so the Value column holds text
                    // whatever the converter returned, matching its type 1.
                    value.put(VALUE_KEY,DataTypeUtil.toString(val));
                }
            }
        }
    }


    /**
     * Seeds the six fixed columns in display order: Row, Family, Qualifier, Timestamp, Value and
     * DataType. Timestamp uses type 8 and DataType type 2, the rest type 1, and those codes pick
     * the defaults used for missing values in the string matrix.
     */
    private void multiVersionsSetFieldInfo(Map<String, FieldInfo> fieldInfoMap) {
        FieldInfo fieldInfo= new FieldInfo();
        fieldInfo.setFieldName(ROW_KEY);
        fieldInfo.setType(1);
        fieldInfo.setDisplayName(ROW_KEY);
        fieldInfo.setAsName(ROW_KEY);
        fieldInfoMap.put(ROW_KEY,fieldInfo);

        fieldInfo=new FieldInfo();
        fieldInfo.setFieldName(FAMILY_KEY);
        fieldInfo.setType(1);
        fieldInfo.setDisplayName(FAMILY_KEY);
        fieldInfo.setAsName(FAMILY_KEY);
        fieldInfoMap.put(FAMILY_KEY,fieldInfo);

        fieldInfo=new FieldInfo();
        fieldInfo.setFieldName(QUALIFIER_KEY);
        fieldInfo.setType(1);
        fieldInfo.setDisplayName(QUALIFIER_KEY);
        fieldInfo.setAsName(QUALIFIER_KEY);
        fieldInfoMap.put(QUALIFIER_KEY,fieldInfo);

        fieldInfo=new FieldInfo();
        fieldInfo.setFieldName(TIMESTAMP_KEY);
        fieldInfo.setType(8);
        fieldInfo.setDisplayName(TIMESTAMP_KEY);
        fieldInfo.setAsName(TIMESTAMP_KEY);
        fieldInfoMap.put(TIMESTAMP_KEY,fieldInfo);

        fieldInfo=new FieldInfo();
        fieldInfo.setFieldName(VALUE_KEY);
        fieldInfo.setType(1);
        fieldInfo.setDisplayName(VALUE_KEY);
        fieldInfo.setAsName(VALUE_KEY);
        fieldInfoMap.put(VALUE_KEY,fieldInfo);

        fieldInfo=new FieldInfo();
        fieldInfo.setFieldName(DATATYPE_KEY);
        fieldInfo.setType(2);
        fieldInfo.setDisplayName(DATATYPE_KEY);
        fieldInfo.setAsName(DATATYPE_KEY);
        fieldInfoMap.put(DATATYPE_KEY,fieldInfo);
    }


}
