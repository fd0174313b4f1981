/*
 * Declares bulk creation and update of entity members, taking the model number and a JSON member
 * list.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface EntityMemberMsService {

    Map<String, Object> batchUpdateEntity(String modelNum, String paramJson);

    Map<String, Object> batchCreateEntity(String modelNum, String paramJson);
}
