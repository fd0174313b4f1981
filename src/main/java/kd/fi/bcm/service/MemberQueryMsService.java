/*
 * Declares member queries that take a JSON string: one returns a tree as a string, one a set of
 * ids.
 */
package kd.fi.bcm.service;

import java.util.Set;

public interface MemberQueryMsService {

    String queryMemberTree(String paramJson);

    Set<Long> queryMembers(String paramJson);
}
