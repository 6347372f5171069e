/*
 * Base entity with creation audit fields. Both start null and are stored as given, so the Date
 * object is shared with the caller.
 */
package com.aliyun.dataq.model;

import java.util.Date;

/**
 * Holds who created the entity and when.
 */
public class EntityImpl implements Entity {


    private String createdBy;

    private Date createdOn;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }
}
