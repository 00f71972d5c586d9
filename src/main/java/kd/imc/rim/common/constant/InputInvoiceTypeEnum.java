/*
 * Maps the numeric invoice_type (1, 2 or 4) to a two-character interface type code and to the
 * detail entity holding that type's records. Both lookups scan the constants and give null for any
 * other type.
 */
package kd.imc.rim.common.constant;

/**
 * 进项发票类型: invoice_type -> 接口类型代码, 明细实体
 */
public enum InputInvoiceTypeEnum {

    /** 增值税电子普通发票 */
    ELECTRONIC_ORDINARY(1L, "10", "rim_inv_elec_ordinary"),
    /** 增值税普通发票 */
    ORDINARY(2L, "04", "rim_inv_ordinary"),
    /** 增值税专用发票 */
    SPECIAL(4L, "01", "rim_inv_special");

    private final Long type;
    private final String awsType;
    private final String entity;

    InputInvoiceTypeEnum(Long type, String awsType, String entity) {
        this.type = type;
        this.awsType = awsType;
        this.entity = entity;
    }

    /**
     * Matches with Long.equals, so a null type or an Integer 4 finds nothing and yields null.
     */
    private static InputInvoiceTypeEnum of(Long type) {
        for (InputInvoiceTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }

    public static String getAwsType(Long type) {
        InputInvoiceTypeEnum value = of(type);
        return value == null ? null : value.awsType;
    }

    public static String getEntity(Long type) {
        InputInvoiceTypeEnum value = of(type);
        return value == null ? null : value.entity;
    }
}
