/*
 * Declares one integration run driven by a parameter map, which reports success as a boolean.
 */
package kd.fi.bcm.service;

import java.util.Map;

/**
 * 全量集成数据
 */
public interface BatchEntryIntegrationMsService {

    boolean execute(Map<String, Object> param);
}
