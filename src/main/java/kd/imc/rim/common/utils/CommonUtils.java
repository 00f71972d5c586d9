package kd.imc.rim.common.utils;

/**
 * 通用工具
 */
public class CommonUtils {

    // One label of an invoice for messages: code-number, or the number alone when there is no code.
    public static String getInvoiceCodeNoGroup(String invoiceCode, String invoiceNo) {
        return StringUtils.isBlank(invoiceCode) ? invoiceNo : invoiceCode + "-" + invoiceNo;
    }
}
