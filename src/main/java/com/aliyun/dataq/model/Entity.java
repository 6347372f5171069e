/*
 * Read-only view of who created a record and when it was created.
 */
package com.aliyun.dataq.model;

import java.util.Date;

public interface Entity {


    String getCreatedBy();

    Date getCreatedOn();


}
