/*
 * Extends EntityImpl with a workspace id that can be both read and written, so it fits both
 * workspace id interfaces.
 */
package com.aliyun.dataq.model;

public class EntityWImpl extends EntityImpl implements WorkspaceIdAware, WorkspaceIdCapable {


    /**
     * This is a primitive, so it reads 0 until it is set.
     */
    private long workspaceId;

    public long getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        this.workspaceId = workspaceId;
    }
}
