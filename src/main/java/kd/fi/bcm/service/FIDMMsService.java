/*
 * Declares a single dispatch call whose result map reports success and carries either data or a
 * message.
 */
package kd.fi.bcm.service;

import java.util.Map;

/**
 * 智能披露（FIDM）调用的合并微服务：action 为动作编码，input 为动作入参。
 */
public interface FIDMMsService {

    Map<String, Object> execute(Map<String, String> param);
}
