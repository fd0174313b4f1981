/*
 * Declares a JSON-driven execute call and isAuditted checks for one organisation, for a parameter
 * map, or for a batch of organisations that gives one Boolean per key.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

/**
 * 报表转凭证与底稿反结账校验服务
 */
public interface ReportToVoucherMsService {

    String execute(String json);

    boolean isAuditted(String org, String book, String year, Object period);

    Map<String, Object> isAuditted(Map<String, Object> param);

    Map<String, Boolean> isAudittedBatch(List<String> org, String book, String year, Object period);
}
