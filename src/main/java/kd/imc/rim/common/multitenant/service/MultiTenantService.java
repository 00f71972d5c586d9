package kd.imc.rim.common.multitenant.service;

/**
 * 多租户部署判断
 */
public class MultiTenantService {

    // Read on every call; an absent setting means not multi-tenant.
    public boolean isMultiTenant() {
        return Boolean.getBoolean("rim.multitenant");
    }
}
