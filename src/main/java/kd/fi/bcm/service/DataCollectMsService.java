/*
 * Declares a collection run whose whole input arrives as one JSON string.
 */
package kd.fi.bcm.service;

/**
 * 报表数据采集
 */
public interface DataCollectMsService {

    void dataCollect(String paramJson);
}
