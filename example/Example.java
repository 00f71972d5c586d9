/*
 * Runs the invoice jobs and the invoice-assistant service on a few saved records and prints each
 * answer. save builds a record from field/value pairs. main saves invoices, a detail record and
 * attachments, then calls the RecordedConstant jobs and each service operation in turn. Later
 * calls read what earlier ones changed, such as the org written by dealWxPushInvoiceData, so the
 * order of calls matters.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.RecordedConstant;
import kd.imc.rim.common.multitenant.service.AbstractFpzsPluginService;

/**
 * Saves records through the stand-in, as the host would, then runs each job and prints its answer.
 */
public class Example {

    /**
     * Arguments alternate field name and value, so an odd count throws at fieldValues[i + 1]. The
     * id is read back after the save, so the save must have put a Long id on the object.
     */
    static Long save(String entityName, Object... fieldValues) {
        DynamicObject object = new DynamicObject(entityName);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return (Long) object.get("id");
    }

    public static void main(String[] args) {
        Long special = save("rim_invoice", "serial_no", "SN1", "invoice_type", 4L, "buyer_tax_no", "TAX1", "invoice_status", "0",
                "invoice_amount", "10.005", "tax_recorded_status", "01", "tax_recorded_purpose", "02");
        // SN2 has an invoice number but no buyer tax number, the case checkDataBeforeInvoke is
        // expected to report.
        Long ordinary = save("rim_invoice", "serial_no", "SN2", "invoice_type", 2L, "invoice_no", "N2", "invoice_status", "0");
        save("rim_invoice", "serial_no", "SN3", "invoice_type", 2L, "buyer_tax_no", "TAX1", "invoice_status", "bad");
        save("rim_inv_special", "serial_no", "SN1", "recorded_mxuuid", "MX-1", "recorded_rzuuid", "RZ-1");
        DynamicObjectCollection invoices = QueryServiceHelper.query("rim_invoice", RecordedConstant.RECORDED_QUERY_FEILDS, new QFilter[0]);
        System.out.println(RecordedConstant.createRecordedParam(invoices, null));
        System.out.println(RecordedConstant.createRecordedParam(invoices, "03"));
        System.out.println(RecordedConstant.checkDataBeforeInvoke(invoices));
        RecordedConstant.batchUpateInvoiceMain(Arrays.asList(special, ordinary), "03", new Date(), "");
        System.out.println(QueryServiceHelper.query("rim_inv_special", "tax_recorded_purpose,tax_recorded_time", new QFilter[0]).get(0).values);

        Long attach = save("rim_attach", "attach_name", "wx.pdf", "sequence_no", "A1");
        JSONObject org = new JSONObject().fluentPut("orgId", 200L).fluentPut("taxNo", "TAX1");
        AbstractFpzsPluginService service = AbstractFpzsPluginService.newInstance();
        // Sets org 200 on both invoices and on the attachment, so the later sequence-number check
        // finds A1 under that org.
        System.out.println(service.getClass().getSimpleName() + " " + service.dealWxPushInvoiceData(
                new JSONArray(Arrays.asList(special, ordinary)), new JSONArray(Arrays.asList(attach)), org));
        List<Long> saved = service.saveAwsAttach(JSONArray.parseArray("[{\"attach_name\":\"a.pdf\"}]"), special);
        System.out.println(saved + " " + service.getFpzsConfig(save("rim_fpzs_config", "auto_match", "1")));
        Set<String> matched = new HashSet<>();
        // Only the attachment saved by saveAwsAttach carries a serial number (SN1), so matched
        // should end up holding just SN1.
        System.out.println(service.getFpzsAttachList(Arrays.asList(attach, saved.get(0)), matched) + " " + matched);
        // The ordinary invoice has no buyer tax number and the attachment from saveAwsAttach has
        // no org, so verifyByMainIds should list both.
        System.out.println(service.loadAttachById(attach) + " " + service.verifyByMainIds(org, Arrays.asList(special, ordinary), saved));
        System.out.println(service.queryAttachBySerialNosCondition(Arrays.asList("SN1", "SN2")));
        JSONObject sequenceNos = JSONObject.parseObject("{\"A1\":\"x.pdf\",\"A3\":\"y.pdf\"}");
        // A1 already belongs to org 200 and no attachment uses A3, so only A1 with its value x.pdf
        // should come back.
        System.out.println(service.verifySequenceNoCondition(org, sequenceNos));
        System.out.println(service.afterCloseAttachUpload(JSONArray.parseArray("[{\"sequence_no\":\"A3\"}]"), org, "upload"));

        // With the property on, newInstance is expected to give the remote kind, whose calls go
        // through service dispatch.
        System.setProperty("rim.multitenant", "true");
        service = AbstractFpzsPluginService.newInstance();
        System.out.println(service.getClass().getSimpleName() + " " + service.verifySequenceNoCondition(org, sequenceNos));
    }
}
