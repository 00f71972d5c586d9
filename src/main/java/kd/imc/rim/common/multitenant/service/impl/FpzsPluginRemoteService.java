/*
 * Answers each invoice-assistant operation by handing its method name and arguments to
 * DispatchServiceHelper for service FpzsPluginService of cloud imc, app rim, and returning what
 * comes back unchanged. No work is done here, so the method names passed as text must stay equal
 * to the operation names on the receiving service.
 */
package kd.imc.rim.common.multitenant.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.rim.common.multitenant.service.AbstractFpzsPluginService;

/**
 * 发票助手服务, 多租户部署时由租户服务器执行: 每个操作把名称和参数交给平台的服务分发.
 */
public class FpzsPluginRemoteService extends AbstractFpzsPluginService {

    /**
     * T is inferred from each caller's return type, and the unchecked result is cast only at that
     * call, so a reply of the wrong type throws ClassCastException there.
     */
    private static <T> T invoke(String methodName, Object... args) {
        // Arguments go in declared order, as the receiving method takes them.
        return DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsPluginService", methodName, args);
    }

    @Override
    public List<Long> dealWxPushInvoiceData(JSONArray invoiceIds, JSONArray attachIds, JSONObject vatOrgInfo) {
        return invoke("dealWxPushInvoiceData", invoiceIds, attachIds, vatOrgInfo);
    }

    @Override
    public List<Long> saveAwsAttach(JSONArray params, Long invoiceId) {
        return invoke("saveAwsAttach", params, invoiceId);
    }

    @Override
    public JSONObject getFpzsConfig(Long pkid) {
        return invoke("getFpzsConfig", pkid);
    }

    @Override
    public JSONArray getFpzsAttachList(List<Long> attachIds, Set<String> matchAttachMap) {
        return invoke("getFpzsAttachList", attachIds, matchAttachMap);
    }

    @Override
    public JSONObject loadAttachById(Long attachId) {
        return invoke("loadAttachById", attachId);
    }

    @Override
    public JSONArray verifyByMainIds(Map<String, Object> vatOrgInfo, List<Long> mainIds, List<Long> attachs) {
        return invoke("verifyByMainIds", vatOrgInfo, mainIds, attachs);
    }

    @Override
    public Map<String, List<Map<String, Object>>> queryAttachBySerialNosCondition(List<String> serialNos) {
        return invoke("queryAttachBySerialNosCondition", serialNos);
    }

    @Override
    public JSONObject verifySequenceNoCondition(Map<String, Object> orgInfo, JSONObject attachments) {
        return invoke("verifySequenceNoCondition", orgInfo, attachments);
    }

    @Override
    public JSONArray afterCloseAttachUpload(JSONArray attachObj, Map<String, Object> orgInfo, String from) {
        return invoke("afterCloseAttachUpload", attachObj, orgInfo, from);
    }
}
