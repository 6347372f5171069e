/*
 * Extends ModifiedEntityTImpl with a workspace id that can be read and written, so it fits both
 * workspace id interfaces.
 */
package com.aliyun.dataq.model;

public class ModifiedEntityWImpl extends ModifiedEntityTImpl implements WorkspaceIdAware,WorkspaceIdCapable{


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
