/*
 * Write-only side of the workspace id; WorkspaceIdCapable is the matching read side.
 */
package com.aliyun.dataq.model;

public interface WorkspaceIdAware {


    void setWorkspaceId(long workspaceId);

}
