/*
 * Holds the invoice-recording constants and helpers that turn invoice records into JSON request
 * parameters and write recording results back. createRecordedParam passes each record through
 * createRecordedSingle and groups the results by buyer tax number, then by recording purpose. When
 * a revoke status is given, createRecordedSingle also looks up the type-specific invoice entity by
 * serial number to add its stored uuids. checkDataBeforeInvoke gathers one message per record that
 * has no buyer tax number. batchUpateInvoiceMain copies purpose, time and status onto rim_invoice
 * rows and their matching type-specific rows, then saves both.
 */
package kd.imc.rim.common.constant;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.utils.AwsFpyService;
import kd.imc.rim.common.utils.BigDecimalUtil;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.DateUtils;
import kd.imc.rim.common.utils.DynamicObjectUtil;
import kd.imc.rim.common.utils.StringUtils;
import kd.imc.rim.common.utils.ViewUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description 发票入账相关常量
 **/
public class RecordedConstant {

    /**
     * Shared by createRecordedSingle: info entries when the buyer tax number or purpose is blank,
     * and an error entry when a number conversion fails.
     */
    private static Log logger = LogFactory.getLog(RecordedConstant.class);

    /**下一步操作入账结果状态**/
    public static final String NEXT_ENTRY_MARK_STATUS ="nextEntryMarkStatus";


    /***********************入账状态*****************************************/
    /**
     * 入账状态
     */
    public static final String TAX_RECORDED_STATUS = "tax_recorded_status";


    public static final String TAX_RECORDED_STATUS_01 = "01";

    public static final String TAX_RECORDED_STATUS_02 = "02";


    public static final String TAX_RECORDED_STATUS_03 = "03";

    public static final String TAX_RECORDED_STATUS_06 = "06";


    /***********************入账状态*****************************************/


    /***********************入账相关*****************************************/

    /**
     * 入账用途
     */
    public static final String TAX_RECORDED_PURPOSE = "tax_recorded_purpose";

    public static final String TAX_RECORDED_PURPOSE_02 = "02";

    public static final String TAX_RECORDED_PURPOSE_03 = "03";



    /**
     * 入账时间
     */
    public static final String TAX_RECORDED_TIME = "tax_recorded_time";


    /**
     * 入账批量修改存储 修改类型
     */
    public static final String TAX_OPERATE_UPDATE_TYPE = "update_type";


    /**
     * 入账批量修改存储 修改类型-时间
     */
    public static final String UPDATE_TYPE_TIME = "update_time";


    /**
     * 入账批量修改存储 修改类型-用途
     */
    public static final String UPDATE_TYPE_PURPOSE = "update_purpose";

    /**
     * 入账批量修改存储 修改类型-用途 和 时间
     */
    public static final String UPDATE_TYPE_TIME_PURPOSE = "update_time_purpose";


    /**
     * Comma-separated select list that covers every field createRecordedSingle reads, so records
     * queried with it can be passed straight to createRecordedParam.
     */
    public static final String RECORDED_QUERY_FEILDS = "id,serial_no,invoice_type,invoice_code" +
            ",invoice_no,invoice_date,invoice_amount,total_tax_amount,total_amount,effective_tax_amount,buyer_tax_no,org," +
            "invoice_status,saler_name,saler_tax_no,invoice_risk_level,electronic_no,createtime,account_time,tax_recorded_status,tax_recorded_purpose,tax_recorded_time";


    /**
     * @param invoiceCollection
     * @return 按购方税号、入账用途分组的入账参数
     * 构建发票入账参数
     **/
    public static Map<String, Map<String, List<JSONObject>>> createRecordedParam(DynamicObjectCollection invoiceCollection, String revokeSatus) {
        // A null or empty collection gives null, not an empty map, so callers must null-check the
        // result.
        if (null != invoiceCollection && invoiceCollection.size() > 0) {
            JSONArray invoice = new JSONArray();
            invoiceCollection.forEach(dynamicObject -> {
                // A record whose conversion failed comes back as null and is dropped here, so one
                // bad record does not stop the batch.
                JSONObject recordedParam = createRecordedSingle(dynamicObject, revokeSatus);
                if (recordedParam != null) {

                    invoice.add(recordedParam);
                }
            });
            // 将发票json组装成购方税号(buyerTaxNo) -> 入账用途(taxRecordedPurpose) ->json数组(jsonarray)
            if (invoice.size() > 0) {

                // Because createRecordedSingle always stores a string, possibly empty, under both
                // keys, this filter keeps all of its records. Example: (A, 01), (A, 02) and
                // (blank, 01) give {"A":{"01":[1],"02":[1]}, "":{"01":[1]}}.
                Map<String, Map<String, List<JSONObject>>> param = invoice.stream().
                        //map流
                                map(t -> (JSONObject) t).
                        //json空值过滤
                                filter(t -> t.getString("buyerTaxNo") != null && t.getString("taxRecordedPurpose") != null)
                        //分组购方税号(buyerTaxNo) -> 入账用途(taxRecordedPurpose)
                                .collect(Collectors.groupingBy(t -> t.getString("buyerTaxNo"),
                                        Collectors.groupingBy(t -> t.getString("taxRecordedPurpose"))));
                return param;
            }
            // Reached when every record failed conversion.
            return null;

        } else {
            return null;
        }


    }


    /**
     * The JSON holds raw values under snake-case keys (id, invoice_type, invoice_date,
     * tax_recorded_time) next to formatted camel-case copies for the request. A non-blank
     * revokeSatus adds the current status and the stored uuids, and replaces the purpose. Returns
     * null on a NumberFormatException.
     */
    public static JSONObject createRecordedSingle(DynamicObject invoice, String revokeSatus) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", invoice.get("id"));
            param.put("serial_no", invoice.getString("serial_no"));
            // Stored as the org's long id rather than the referenced object.
            param.put("org", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("org")));

            // A blank buyer tax number is logged and kept as "" so the record still reaches
            // grouping, under the "" key.
            if (StringUtils.isBlank(invoice.getString("buyer_tax_no"))) {
                logger.info("发票流水号：{}, 购方税号为空，不满足调用rpa入账提交接口", invoice.getString("serial_no"));
                param.put("buyerTaxNo", "");
            } else {
                param.put("buyerTaxNo", invoice.getString("buyer_tax_no"));
            }
            param.put("salerName", invoice.getString("saler_name"));
            param.put("salerTaxNo", invoice.getString("saler_tax_no"));
            Long invoiceType = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("invoice_type"));
            param.put("invoice_type", invoiceType);
            // The raw type id stays under invoice_type, and the code from
            // InputInvoiceTypeEnum.getAwsType goes under invoiceType.
            param.put("invoiceType", InputInvoiceTypeEnum.getAwsType(invoiceType));
            param.put("invoiceCode", invoice.getString("invoice_code"));
            param.put("etaxInvoiceNo", invoice.getString("electronic_no"));
            param.put("invoiceNo", invoice.getString("invoice_no"));
            param.put("invoice_date", invoice.getDate("invoice_date"));
            param.put("invoiceDate", DateUtils.format(invoice.getDate("invoice_date"), "yyyy-MM-dd HH:mm:ss"));
            // Null and zero amounts both become "0.00". Other amounts are rounded half up to two
            // places, e.g. 123.456 becomes "123.46" and 0.005 becomes "0.01".
            String invoiceAmount = "0.00";
            String totalTaxAmount = "0.00";
            if (null != invoice.get("invoice_amount") && BigDecimalUtil.ZERO.compareTo(BigDecimalUtil.transDecimal(invoice.get("invoice_amount"))) != 0) {
                invoiceAmount = String.valueOf(BigDecimalUtil.transDecimal(invoice.get("invoice_amount")).setScale(2, RoundingMode.HALF_UP));
            }
            if (null != invoice.get("total_tax_amount") && BigDecimalUtil.ZERO.compareTo(BigDecimalUtil.transDecimal(invoice.get("total_tax_amount"))) != 0) {
                totalTaxAmount = String.valueOf(BigDecimalUtil.transDecimal(invoice.get("total_tax_amount")).setScale(2, RoundingMode.HALF_UP));
            }
            param.put("invoiceAmount", invoiceAmount);
            param.put("totalTaxAmount", totalTaxAmount);
            // A null or non-numeric status throws NumberFormatException here, and the catch below
            // turns the whole record into null.
            param.put("invoiceStatus", Integer.valueOf(invoice.getString("invoice_status")));
            param.put("invoiceRiskLevel", convertInvoiceRiskLevel(invoice.getString("invoice_risk_level")));
            param.put("tax_recorded_time", invoice.getDate("tax_recorded_time"));
            // Date only, unlike invoiceDate, which keeps the time of day.
            param.put("entryMarkDate", DateUtils.format(invoice.getDate("tax_recorded_time"), "yyyy-MM-dd"));
            // Revoke path: two lookups per invoice, first the id by serial number in the type's
            // entity, then the full object. If either finds nothing, mxuuid and rzuuid are simply
            // absent from the JSON.
            if(StringUtils.isNotBlank(revokeSatus)){
                param.put("entryMarkStatus", invoice.getString("tax_recorded_status"));
                String serialNo = invoice.getString("serial_no");
                String entityId = InputInvoiceTypeEnum.getEntity(invoiceType);
                QFilter serialNOFilter = new QFilter("serial_no", "=", serialNo);
                DynamicObject idObject = QueryServiceHelper.queryOne(entityId, "id", new QFilter[]{serialNOFilter});
                if (idObject != null) {
                    DynamicObject invoiceDynamicObject = BusinessDataServiceHelper.loadSingle(
                            idObject.get("id"), entityId);
                    if (invoiceDynamicObject != null) {
                        param.put("mxuuid", invoiceDynamicObject.getString("recorded_mxuuid"));
                        param.put("rzuuid", invoiceDynamicObject.getString("recorded_rzuuid"));
                    }
                }
            }

            String taxRecordedPurpose = invoice.getString("tax_recorded_purpose");
            if (StringUtils.isBlank(invoice.getString("tax_recorded_purpose"))) {
                logger.info("发票流水号：{},入账用途为空，不满足调用rpa入账提交接口", invoice.getString("serial_no"));
                taxRecordedPurpose = "";
            }
            // In revoke mode every record is grouped under the revoke status rather than its own
            // purpose.
            param.put("taxRecordedPurpose", StringUtils.isNotBlank(revokeSatus)? revokeSatus : taxRecordedPurpose);
            return param;
        } catch (NumberFormatException e) {
            logger.error("类型转换异常", e);
            return null;
        }
    }


    /**
     * Turns the numeric risk code into its display label, e.g. "2" gives "疑点发票". A blank or
     * unknown code falls back to "正常".
     */
    public static String convertInvoiceRiskLevel(String invoiceRiskLevel) {
        if(StringUtils.isBlank(invoiceRiskLevel)){
            return "正常";
        }
        switch (invoiceRiskLevel) {
            case "1":
                return "正常";
            case "2":
                return "疑点发票";
            case "3":
                return "异常凭证";

            // 其他情况...
            default:
                return "正常";
        }

    }

    /**
     * 认证入账前提交/支持验证
     */
    public static String checkDataBeforeInvoke(DynamicObjectCollection entryEntity) {
        StringBuilder message = new StringBuilder();
        AwsFpyService.newInstance();

        // Each row with a blank buyer tax number adds one localized message naming its code and
        // number, followed by a line separator. An empty result means every row passed.
        for (DynamicObject dynamicObject : entryEntity) {
            // 校验购方税号不能为空
            if (StringUtils.isBlank(dynamicObject.getString("buyer_tax_no"))) {
                String msg = String.format(ResManager.loadKDString("发票：%1$s购方税号不能为空", "RecordedConstant_0", "imc-rim-common"), CommonUtils.getInvoiceCodeNoGroup(dynamicObject.getString("invoice_code"), dynamicObject.getString("invoice_no")));
                message.append(msg);
                message.append(ViewUtil.LINE_SEPARATOR);
            }
        }
        return message.toString();
    }


    /**
     * @param ids
     * @return void
     * @Description 批量修改发票主表
     **/
    public static void batchUpateInvoiceMain(List<Object> ids, String taxRecordedPurpose, Date taxRecordedTime, String taxRecordedStatus) {
        // Null or empty ids do nothing, so no load or save happens.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("rim_invoice");
        // Loads the rim_invoice rows for the given ids; each row is then matched to its
        // type-specific entity by serial number.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ids.toArray(), mainEntityType);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            Map<Long, List<DynamicObject>> invoiceDynamicObjectMap = new HashMap<>(8);
            for (DynamicObject dynamicObject : dynamicObjects) {
                Long invoiceType = DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.get("invoice_type"));
                // A row without a positive type or a serial number is left unchanged, though it is
                // still passed to the final save below.
                if (invoiceType == null || invoiceType <= 0) {
                    continue;
                }
                String serialNo = dynamicObject.getString("serial_no");
                if (StringUtils.isBlank(serialNo)) {
                    continue;
                }
                String entityId = InputInvoiceTypeEnum.getEntity(invoiceType);
                QFilter serialNOFilter = new QFilter("serial_no", "=", serialNo);
                // If no type-specific row matches the serial number, the rim_invoice row is not
                // changed either, because every set is inside this branch.
                DynamicObject idObject = QueryServiceHelper.queryOne(entityId, "id", new QFilter[]{serialNOFilter});
                if (idObject != null) {
                    DynamicObject invoiceDynamicObject = BusinessDataServiceHelper.loadSingle(
                            idObject.get("id"), entityId);

                    // Each field is written only when supplied (non-blank, or non-null for the
                    // time), so callers can update any subset. Example: purpose "02", time null,
                    // status null changes only the purpose.
                    if (StringUtils.isNotBlank(taxRecordedPurpose)) {
                        dynamicObject.set("tax_recorded_purpose", taxRecordedPurpose);
                        invoiceDynamicObject.set("tax_recorded_purpose", taxRecordedPurpose);
                    }
                    if (null != taxRecordedTime) {
                        dynamicObject.set("tax_recorded_time", taxRecordedTime);
                        invoiceDynamicObject.set("tax_recorded_time", taxRecordedTime);
                    }
                    if (StringUtils.isNotBlank(taxRecordedStatus)) {
                        dynamicObject.set("tax_recorded_status", taxRecordedStatus);
                        invoiceDynamicObject.set("tax_recorded_status", taxRecordedStatus);
                    }

                    // Rows are grouped by invoice type because each type maps to its own entity,
                    // and each group is saved with a single call.
                    if (invoiceDynamicObjectMap.containsKey(invoiceType)) {
                        List<DynamicObject> dynamicObjects1 = invoiceDynamicObjectMap.get(invoiceType);
                        dynamicObjects1.add(invoiceDynamicObject);
                    } else {
                        List<DynamicObject> dynamicObjects1 = new ArrayList<>(1);
                        dynamicObjects1.add(invoiceDynamicObject);
                        invoiceDynamicObjectMap.put(invoiceType, dynamicObjects1);
                    }
                }
            }
            // The type-specific rows are saved group by group before the main rows.
            for (List<DynamicObject> dynamicObjectList : invoiceDynamicObjectMap.values()) {
                SaveServiceHelper.save(dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]));
            }
            // Saves all loaded rim_invoice rows in one call, including those skipped above.
            SaveServiceHelper.save(dynamicObjects);
        }
    }
}
