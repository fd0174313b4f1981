/*
 * Declares one integration run with an untyped parameter, which reports success as a boolean.
 */
package kd.fi.bcm.service;

/**
 * 场景日期集成
 */
public interface BatchIntegrationMsService {

    boolean execute(Object param);
}
