/*
 * Read-only side of the workspace id; WorkspaceIdAware is the matching write side.
 */
package com.aliyun.dataq.model;

public interface WorkspaceIdCapable {


    long getWorkspaceId();

}
