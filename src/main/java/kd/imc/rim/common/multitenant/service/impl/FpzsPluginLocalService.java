/*
 * Carries out the invoice-assistant operations directly on stored records, reading through the
 * query and business-data helpers, writing through SaveServiceHelper and answering with fastjson
 * objects. Org ids from the caller's maps pass through getDynamicObjectLongValue, so 21, 21L and
 * "21" name the same org. ATTACH_FIELDS fixes both the attachment fields that saveNewAttachs
 * copies and queries read, and the keys that toJson writes.
 */
package kd.imc.rim.common.multitenant.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.multitenant.service.AbstractFpzsPluginService;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.DynamicObjectUtil;
import kd.imc.rim.common.utils.StringUtils;

/**
 * 发票助手服务, 在本进程内执行; 多租户部署时租户服务器也运行此类.
 */
public class FpzsPluginLocalService extends AbstractFpzsPluginService {

    /** 发票附件 */
    public static final String ATTACH_FIELDS = "id,serial_no,sequence_no,attach_name,org,source";

    /** 发票助手配置 */
    public static final String CONFIG_FIELDS = "id,org,auto_match,wx_push";

    @Override
    public List<Long> dealWxPushInvoiceData(JSONArray invoiceIds, JSONArray attachIds, JSONObject vatOrgInfo) {
        Long orgId = DynamicObjectUtil.getDynamicObjectLongValue(vatOrgInfo.get("orgId"));
        DynamicObject[] invoices = BusinessDataServiceHelper.load(invoiceIds.toArray(), EntityMetadataCache.getDataEntityType("rim_invoice"));
        DynamicObject[] attachs = BusinessDataServiceHelper.load(attachIds.toArray(), EntityMetadataCache.getDataEntityType("rim_attach"));
        // Holds only invoices that were found: an id with no record, such as -1, is left out of
        // the answer.
        List<Long> taken = new ArrayList<>(invoices.length);
        for (DynamicObject invoice : invoices) {
            invoice.set("org", orgId);
            taken.add(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("id")));
        }
        for (DynamicObject attach : attachs) {
            attach.set("org", orgId);
        }
        // Both batches are saved only after every org is set, and the attachments are saved even
        // when no invoice was found.
        SaveServiceHelper.save(invoices);
        SaveServiceHelper.save(attachs);
        return taken;
    }

    @Override
    public List<Long> saveAwsAttach(JSONArray params, Long invoiceId) {
        // invoiceId must name an existing invoice, since its serial number is read without a null
        // check.
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle(invoiceId, "rim_invoice");
        List<Long> ids = new ArrayList<>(params.size());
        // Each new attachment takes the invoice's serial number, which is what counts it as
        // matched in getFpzsAttachList.
        for (DynamicObject attach : saveNewAttachs(params, "serial_no", invoice.getString("serial_no"))) {
            ids.add(DynamicObjectUtil.getDynamicObjectLongValue(attach.get("id")));
        }
        return ids;
    }

    @Override
    public JSONObject getFpzsConfig(Long pkid) {
        return loadJson("rim_fpzs_config", CONFIG_FIELDS, pkid);
    }

    @Override
    public JSONArray getFpzsAttachList(List<Long> attachIds, Set<String> matchAttachMap) {
        JSONArray attachList = new JSONArray();
        // Ids with no record are skipped. Every found attachment is returned, matched or not, but
        // only non-blank serial numbers go into the caller's set, so a repeated serial number
        // appears there once.
        for (DynamicObject attach : query("rim_attach", ATTACH_FIELDS, new QFilter("id", "in", attachIds))) {
            // 已匹配发票的附件记录其发票流水号
            if (StringUtils.isNotBlank(attach.getString("serial_no"))) {
                matchAttachMap.add(attach.getString("serial_no"));
            }
            attachList.add(toJson(attach, ATTACH_FIELDS));
        }
        return attachList;
    }

    @Override
    public JSONObject loadAttachById(Long attachId) {
        return loadJson("rim_attach", ATTACH_FIELDS, attachId);
    }

    @Override
    public JSONArray verifyByMainIds(Map<String, Object> vatOrgInfo, List<Long> mainIds, List<Long> attachs) {
        JSONArray failures = new JSONArray();
        // First pass: each invoice whose buyer tax number differs from taxNo is listed. A null
        // buyer tax number never equals a set taxNo, and a taxNo that is not a String never equals
        // any.
        for (DynamicObject invoice : query("rim_invoice", "id,invoice_code,invoice_no,buyer_tax_no", new QFilter("id", "in", mainIds))) {
            if (!Objects.equals(vatOrgInfo.get("taxNo"), invoice.getString("buyer_tax_no"))) {
                String msg = ResManager.loadKDString("发票：%1$s购方税号与组织税号不一致", "FpzsPluginLocalService_0", "imc-rim-common");
                // Each failure is {id, message}, and invoice failures always come before
                // attachment failures in the array.
                failures.add(new JSONObject().fluentPut("id", invoice.get("id")).fluentPut("message", String.format(msg,
                        CommonUtils.getInvoiceCodeNoGroup(invoice.getString("invoice_code"), invoice.getString("invoice_no")))));
            }
        }
        Long orgId = DynamicObjectUtil.getDynamicObjectLongValue(vatOrgInfo.get("orgId"));
        for (DynamicObject attach : query("rim_attach", "id,attach_name,org", new QFilter("id", "in", attachs))) {
            // Both sides are converted to Long, so an Integer 21 in vatOrgInfo matches a stored
            // 21L, while an attachment with no org fails.
            if (!Objects.equals(orgId, DynamicObjectUtil.getDynamicObjectLongValue(attach.get("org")))) {
                String msg = ResManager.loadKDString("附件：%1$s不属于当前组织", "FpzsPluginLocalService_1", "imc-rim-common");
                failures.add(new JSONObject().fluentPut("id", attach.get("id")).fluentPut("message", String.format(msg, attach.getString("attach_name"))));
            }
        }
        return failures;
    }

    @Override
    public Map<String, List<Map<String, Object>>> queryAttachBySerialNosCondition(List<String> serialNos) {
        Map<String, List<Map<String, Object>>> attachMap = new HashMap<>(8);
        for (DynamicObject attach : query("rim_attach", ATTACH_FIELDS, new QFilter("serial_no", "in", serialNos))) {
            // Groups attachment JSON by serial number. A serial number with no attachment gets no
            // key at all rather than an empty list, and the key order is that of a HashMap.
            attachMap.computeIfAbsent(attach.getString("serial_no"), serialNo -> new ArrayList<>()).add(toJson(attach, ATTACH_FIELDS));
        }
        return attachMap;
    }

    @Override
    public JSONObject verifySequenceNoCondition(Map<String, Object> orgInfo, JSONObject attachments) {
        JSONObject taken = new JSONObject();
        QFilter orgFilter = new QFilter("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(orgInfo.get("orgId")));
        // Filters on org and on the sequence numbers together. E.g. keys Q1, Q2 and Q3, with Q1
        // used in this org and Q2 in another, give {Q1: its value}.
        for (DynamicObject attach : query("rim_attach", "sequence_no", orgFilter, new QFilter("sequence_no", "in", attachments.keySet()))) {
            taken.put(attach.getString("sequence_no"), attachments.get(attach.getString("sequence_no")));
        }
        return taken;
    }

    @Override
    public JSONArray afterCloseAttachUpload(JSONArray attachObj, Map<String, Object> orgInfo, String from) {
        JSONArray uploaded = new JSONArray();
        // Org and source are applied over whatever the JSON holds, so an empty {} still yields an
        // attachment of this org with source set to from.
        for (DynamicObject attach : saveNewAttachs(attachObj, "org", DynamicObjectUtil.getDynamicObjectLongValue(orgInfo.get("orgId")), "source", from)) {
            uploaded.add(toJson(attach, ATTACH_FIELDS));
        }
        return uploaded;
    }

    /**
     * Saves each attachment JSON as a new rim_attach, the given field values over its own; the saved records carry their new ids.
     */
    private static DynamicObject[] saveNewAttachs(JSONArray attachs, Object... fieldValues) {
        DynamicObject[] saved = new DynamicObject[attachs.size()];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = BusinessDataServiceHelper.newDynamicObject("rim_attach");
            for (String field : ATTACH_FIELDS.split(",")) {
                // id is never copied from the JSON, so a caller's id does not pick which record is
                // written.
                if (!"id".equals(field)) {
                    saved[i].set(field, attachs.getJSONObject(i).get(field));
                }
            }
            for (int j = 0; j < fieldValues.length; j += 2) {
                saved[i].set((String) fieldValues[j], fieldValues[j + 1]);
            }
        }
        // One save covers the whole batch. The array returned holds these same objects, and
        // callers read the new ids from them.
        SaveServiceHelper.save(saved);
        return saved;
    }

    private static DynamicObjectCollection query(String entityName, String fields, QFilter... filters) {
        return QueryServiceHelper.query(entityName, fields, filters);
    }

    private static JSONObject loadJson(String entityName, String fields, Long id) {
        DynamicObject record = QueryServiceHelper.queryOne(entityName, fields, new QFilter[]{new QFilter("id", "=", id)});
        return record == null ? null : toJson(record, fields);
    }

    private static JSONObject toJson(DynamicObject object, String fields) {
        JSONObject json = new JSONObject();
        // The list is split on commas without trimming, so field lists must not contain spaces.
        // Each listed field becomes a key, even when its value is null.
        for (String field : fields.split(",")) {
            json.put(field, object.get(field));
        }
        return json;
    }
}
