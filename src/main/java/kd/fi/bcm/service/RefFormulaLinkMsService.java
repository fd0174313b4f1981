/*
 * Declares the call that resolves a JSON string into a list of link-parameter maps.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

public interface RefFormulaLinkMsService {

    List<Map<String, Object>> getLinkParam(String paramJson);
}
