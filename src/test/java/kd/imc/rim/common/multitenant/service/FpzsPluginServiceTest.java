/*
 * Exercises the invoice-assistant service in both deployment modes. local comes from newInstance
 * with rim.multitenant unset. org carries orgId as an Integer 21, so the checks also cover its
 * conversion to the stored 21L.
 */
package kd.imc.rim.common.multitenant.service;

import static kd.imc.rim.common.constant.RecordedConstantTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.imc.rim.common.multitenant.service.impl.FpzsPluginLocalService;
import kd.imc.rim.common.multitenant.service.impl.FpzsPluginRemoteService;

import org.junit.Test;

public class FpzsPluginServiceTest {

    private final AbstractFpzsPluginService local = AbstractFpzsPluginService.newInstance();

    private final JSONObject org = new JSONObject().fluentPut("orgId", 21).fluentPut("taxNo", "T21");

    @Test
    public void newInstanceFollowsDeploymentMode() {
        // Names the class that the dispatch instantiates on the receiving side, so remote calls
        // end in a fresh local service.
        System.setProperty("FpzsPluginService", FpzsPluginLocalService.class.getName());
        System.setProperty("rim.multitenant", "true");
        AbstractFpzsPluginService remote = AbstractFpzsPluginService.newInstance();
        // Cleared before asserting, so a failing assertion cannot leave later newInstance calls in
        // multi-tenant mode.
        System.clearProperty("rim.multitenant");
        assertTrue(local instanceof FpzsPluginLocalService && remote instanceof FpzsPluginRemoteService);
        assertEquals("1", remote.getFpzsConfig(save("rim_fpzs_config", "auto_match", "1")).get("auto_match"));
        // No config has id -1, so null comes back through the dispatch.
        assertNull(remote.getFpzsConfig(-1L));
    }

    @Test
    public void attachmentsAreTakenSavedAndFound() {
        Long invoice = save("rim_invoice", "serial_no", "S21", "org", 1L);
        Long pushed = save("rim_attach", "org", 1L);
        // -1 has no invoice, so only the saved invoice's id is returned.
        assertEquals(Arrays.asList(invoice), local.dealWxPushInvoiceData(new JSONArray(Arrays.asList(invoice, -1L)), new JSONArray(Arrays.asList(pushed)), org));
        assertEquals(21L, local.loadAttachById(pushed).get("org"));
        assertNull(local.loadAttachById(-1L));

        // The JSON id 1 is not copied, and the new attachment takes serial number S21 from the
        // invoice.
        Long matched = local.saveAwsAttach(JSONArray.parseArray("[{\"id\":1,\"attach_name\":\"m.pdf\"}]"), invoice).get(0);
        // An empty {} still yields an attachment, with org 21 and source wx applied over its null
        // fields.
        JSONObject uploaded = local.afterCloseAttachUpload(JSONArray.parseArray("[{}]"), org, "wx").getJSONObject(0);
        assertEquals("wx21", uploaded.getString("source") + uploaded.get("org"));
        Set<String> matchAttachMap = new HashSet<>();
        assertEquals(2, local.getFpzsAttachList(Arrays.asList(matched, uploaded.getLong("id")), matchAttachMap).size());
        // Only the attachment from saveAwsAttach has a serial number, so the set holds S21 alone.
        assertEquals("[S21]", matchAttachMap.toString());
        assertEquals("m.pdf", local.queryAttachBySerialNosCondition(Arrays.asList("S21")).get("S21").get(0).get("attach_name"));
    }

    @Test
    public void verificationsReportOtherOrgAndTakenSequenceNos() {
        Long own = save("rim_invoice", "buyer_tax_no", "T21");
        Long other = save("rim_invoice", "buyer_tax_no", "T9", "invoice_no", "N9");
        Long ownAttach = save("rim_attach", "org", 21L, "sequence_no", "Q1");
        Long otherAttach = save("rim_attach", "org", 9L, "attach_name", "o.pdf", "sequence_no", "Q2");
        // Invoice failures come before attachment failures. N9 has no invoice code, so its label
        // is the number alone.
        assertEquals("[{\"id\":" + other + ",\"message\":\"发票：N9购方税号与组织税号不一致\"},{\"id\":" + otherAttach + ",\"message\":\"附件：o.pdf不属于当前组织\"}]",
                local.verifyByMainIds(org, Arrays.asList(own, other), Arrays.asList(ownAttach, otherAttach)).toJSONString());
        assertTrue(local.verifyByMainIds(org, Arrays.asList(own), Arrays.asList(ownAttach)).isEmpty());
        JSONObject attachments = JSONObject.parseObject("{\"Q1\":\"a\",\"Q2\":\"b\",\"Q3\":\"c\"}");
        // Q2 is used only in org 9 and Q3 nowhere, so just Q1 comes back, with the caller's value.
        assertEquals("{\"Q1\":\"a\"}", local.verifySequenceNoCondition(org, attachments).toJSONString());
    }
}
