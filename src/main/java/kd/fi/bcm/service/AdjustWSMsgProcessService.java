/*
 * Declares the call that turns one raw websocket message string into a list of page actions.
 */
package kd.fi.bcm.service;

import java.util.List;

/**
 * 调整单页面的websocket消息处理服务
 */
public interface AdjustWSMsgProcessService {

    List<Object> dealMsg(String wsMsg);
}
