/*
 * Checks RecordedConstant's three jobs on records saved through save. Each test files its records
 * under its own org (11, 13, 14 and 15), and query reads only that org, so records left by other
 * tests in the same store do not mix in. save is public and static because the service test
 * imports it.
 */
package kd.imc.rim.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.Test;

public class RecordedConstantTest {

    public static Long save(String entityName, Object... fieldValues) {
        DynamicObject object = new DynamicObject(entityName);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return (Long) object.get("id");
    }

    private static DynamicObjectCollection query(String entityName, Object org) {
        return QueryServiceHelper.query(entityName, RecordedConstant.RECORDED_QUERY_FEILDS, new QFilter[]{new QFilter("org", "=", org)});
    }

    @Test
    public void createRecordedParamGroupsByBuyerTaxNoAndPurpose() {
        save("rim_invoice", "org", 11L, "serial_no", "V1", "invoice_type", 4L, "buyer_tax_no", "T1", "tax_recorded_purpose", "02", "invoice_status", "0",
                "invoice_amount", "12.345", "total_tax_amount", 0, "invoice_risk_level", "3", "tax_recorded_status", "02");
        save("rim_inv_special", "serial_no", "V1", "recorded_mxuuid", "MX", "recorded_rzuuid", "RZ");
        // Status "bad" with buyer T1: once the 02 group is removed, the expected "{}" shows that
        // this invoice was left out.
        save("rim_invoice", "org", 11L, "buyer_tax_no", "T1", "tax_recorded_purpose", "03", "invoice_status", "bad");
        // No buyer tax number: this invoice is expected under the empty-string key.
        save("rim_invoice", "org", 11L, "serial_no", "R3", "tax_recorded_purpose", "03", "invoice_status", "0");
        Map<String, Map<String, List<JSONObject>>> param = RecordedConstant.createRecordedParam(query("rim_invoice", 11L), null);
        JSONObject recorded = param.get("T1").remove("02").get(0);
        // Traced values: 12.345 gives 12.35, total tax 0 gives 0.00, risk level 3 gives 异常凭证, and
        // invoice type 4 gives 01, the SPECIAL interface code.
        assertEquals("{}12.350.00异常凭证01", param.get("T1").toString() + recorded.get("invoiceAmount") + recorded.get("totalTaxAmount")
                + recorded.get("invoiceRiskLevel") + recorded.get("invoiceType"));
        assertEquals("R3", param.get("").get("03").get(0).get("serial_no"));
        // An empty collection gives null, not an empty map.
        assertNull(RecordedConstant.createRecordedParam(new DynamicObjectCollection(), null));
        // With 06 passed, invoices group under 06 instead of their own purpose. mxuuid and rzuuid
        // come from the rim_inv_special record with the same serial number.
        recorded = RecordedConstant.createRecordedParam(query("rim_invoice", 11L), "06").get("T1").get("06").get(0);
        assertEquals("02MXRZ", recorded.getString("entryMarkStatus") + recorded.get("mxuuid") + recorded.get("rzuuid"));
    }

    @Test
    public void checkDataBeforeInvokeReportsMissingBuyerTaxNo() {
        save("rim_invoice", "org", 13L, "invoice_no", "N1", "buyer_tax_no", "T1");
        assertEquals("", RecordedConstant.checkDataBeforeInvoke(query("rim_invoice", 13L)));
        save("rim_invoice", "org", 13L, "invoice_no", "N2", "buyer_tax_no", " ");
        // A whitespace-only tax number counts as missing. N1 in the same query is not reported,
        // and each message ends with \n.
        assertEquals("发票：N2购方税号不能为空\n", RecordedConstant.checkDataBeforeInvoke(query("rim_invoice", 13L)));
    }

    @Test
    public void batchUpateInvoiceMainUpdatesMatchedRecords() {
        Date time = new Date();
        Long matched = save("rim_invoice", "org", 14L, "serial_no", "B1", "invoice_type", 1L, "tax_recorded_purpose", "02", "tax_recorded_status", "01");
        Long unmatched = save("rim_invoice", "org", 15L, "serial_no", "B2", "invoice_type", 1L, "tax_recorded_status", "01");
        // Type 1 maps to rim_inv_elec_ordinary, so this is the detail record the update should
        // reach.
        save("rim_inv_elec_ordinary", "org", 14L, "serial_no", "B1", "tax_recorded_purpose", "02");
        // Empty purpose with status 06: the check below expects each record's purpose to stay 02.
        RecordedConstant.batchUpateInvoiceMain(Arrays.asList(matched, unmatched), "", time, "06");
        for (String entityName : new String[]{"rim_invoice", "rim_inv_elec_ordinary"}) {
            DynamicObject updated = query(entityName, 14L).get(0);
            // Dates are compared through their text, which includes seconds but not milliseconds.
            assertEquals("02" + time + "06", updated.getString("tax_recorded_purpose") + updated.getDate("tax_recorded_time") + updated.get("tax_recorded_status"));
        }
        // The invoice of org 15 has no purpose and no detail record, and it is expected to keep
        // status 01.
        assertEquals("01", query("rim_invoice", 15L).get(0).get("tax_recorded_status"));
    }
}
