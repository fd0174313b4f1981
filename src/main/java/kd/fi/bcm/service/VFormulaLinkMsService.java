/*
 * Declares the call that turns a JSON parameter string into a list of link-parameter maps.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

public interface VFormulaLinkMsService {

    List<Map<String, Object>> getLinkParam(String paramJson);
}
