/*
 * Declares the integration entry points. The map-based calls answer with a string. The three
 * string-based execute calls answer with a result map. writeLog returns nothing.
 */
package kd.fi.bcm.service;

import java.util.Map;

/**
 * 集成微服务
 */
public interface IntegrationMsService {

    String execute(Map<String, Object> param);

    void writeLog(Map<String, Object> param);

    String executeScheme(Map<String, Object> param);

    String integrateCQ2EAS(Map<String, Object> param);

    String executePush2EAS(Map<String, Object> param);

    String executeDIPush2EAS(Map<String, Object> param);

    Map<String, Object> executeIntegrate(String param);

    Map<String, Object> executeStatus(String param);

    Map<String, Object> executePlan(String param);
}
