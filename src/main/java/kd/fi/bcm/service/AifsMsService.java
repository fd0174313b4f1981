/*
 * Declares a dimension-value query that answers as text, plus a call that returns a model filter
 * string.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

public interface AifsMsService {

    String query(Map<String, String> data, List<String> dimension);

    String getModelFilter();
}
