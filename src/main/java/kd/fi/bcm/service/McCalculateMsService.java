/*
 * Declares one calculation call that takes a string and returns a string.
 */
package kd.fi.bcm.service;

public interface McCalculateMsService {

    String mcCalculate(String param);
}
