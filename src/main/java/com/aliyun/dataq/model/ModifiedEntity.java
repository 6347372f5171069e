/*
 * Extends the creation view with who last modified the record and when.
 */
package com.aliyun.dataq.model;

import java.util.Date;

public interface ModifiedEntity extends Entity{


    String getLastModifiedBy();

    Date getLastModifiedOn();


}
