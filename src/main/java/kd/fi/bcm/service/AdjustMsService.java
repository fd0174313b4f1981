/*
 * Declares the adjustment-entry operations. Each takes a parameter map and answers with a result
 * map. The two builders also take ready-made bills, either as plain maps or as DynamicObject heads
 * with their entry rows.
 */
package kd.fi.bcm.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调整单微服务
 */
public interface AdjustMsService {

    Map<String, Object> continueEntry(Map<String, Object> parameters);

    Map<String, Object> audit(Map<String, Object> parameters);

    Map<String, Object> copy(Map<String, Object> parameters);

    Map<String, Object> deleteAutoEntry(Map<String, Object> parameters);

    Map<String, Object> createAutoAdjust(Map<String, Object> parameters);

    Map<String, Object> buildAdjustWithMap(Map<String, Object> ctx, List<Map<String, Object>> adjusts);

    /**
     * adjustDatas is keyed by head id and holds each head's entry rows; a head with no key gets no
     * rows.
     */
    Map<String, Object> buildAdjustWithDynamic(Map<String, Object> ctx, List<DynamicObject> adjustHeads, Map<Long, List<DynamicObject>> adjustDatas);
}
