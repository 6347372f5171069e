/*
 * Adds last-modifier audit fields and a tenant code to the creation fields. All are plain getters
 * and setters with null defaults and no checks.
 */
package com.aliyun.dataq.model;

import java.util.Date;

/**
 * Adds who last modified the entity and when, and the tenant code it belongs to.
 */
public class ModifiedEntityTImpl extends EntityImpl implements ModifiedEntity, TenantCodeAware, TenantCodeCapable {


    private String lastModifiedBy;

    private Date lastModifiedOn;

    /**
     * Read and written through the tenant-code interfaces; no value is checked or defaulted here.
     */
    private String tenantCode;

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(Date lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
