/*
 * Declares one check call with a string parameter and a string result.
 */
package kd.fi.bcm.service;

public interface MergeChkService {

    String doCheck(String param);
}
