/*
 * Declares the plugin operations on invoices and attachments, such as handling pushed invoice
 * data, saving attachments, reading configuration, and verifying and querying attachments, along
 * with a static factory that picks a remote or local implementation. Callers get an instance from
 * newInstance and then call the abstract methods, which the chosen subclass implements.
 */
package kd.imc.rim.common.multitenant.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.imc.rim.common.multitenant.service.impl.FpzsPluginLocalService;
import kd.imc.rim.common.multitenant.service.impl.FpzsPluginRemoteService;

public abstract class AbstractFpzsPluginService {


    // Multi-tenant deployments use the remote service, all others the local one.
    public static AbstractFpzsPluginService newInstance(){
        // The tenancy check runs again on every call and nothing is cached, so each call builds a
        // fresh MultiTenantService and returns a new service object.
        if (new MultiTenantService().isMultiTenant()) {
            return new FpzsPluginRemoteService();
        } else {
            return new FpzsPluginLocalService();
        }
    }

   public abstract List<Long> dealWxPushInvoiceData(JSONArray invoiceIds,JSONArray attachIds,JSONObject vatOrgInfo);

   public abstract List<Long> saveAwsAttach(JSONArray params, Long invoiceId);

   public abstract JSONObject getFpzsConfig(Long pkid);

   public abstract JSONArray getFpzsAttachList(List<Long> attachIds, Set<String> matchAttachMap);

   public abstract JSONObject loadAttachById(Long attachId);

   public abstract JSONArray verifyByMainIds(Map<String, Object> vatOrgInfo, List<Long> mainIds, List<Long> attachs);

   public abstract Map<String, List<Map<String, Object>>> queryAttachBySerialNosCondition(List<String> serialNos);

   public abstract JSONObject verifySequenceNoCondition(Map<String, Object> orgInfo, JSONObject attachments);

   public abstract JSONArray afterCloseAttachUpload(JSONArray attachObj, Map<String, Object> orgInfo, String from);
}
