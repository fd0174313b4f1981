/*
 * Declares one lookup call that takes a keyed parameter map and answers with a result map.
 */
package kd.fi.bcm.service;

import java.util.Map;

/**
 * 总账科目取数
 */
public interface AcctGetDataService {

    Map<String, Object> SearchData(Map<String, Object> parameters);
}
