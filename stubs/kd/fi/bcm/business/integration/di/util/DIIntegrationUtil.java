// Stand-in for the BCM product's DI integration utilities: a bcm_isschemeperm row (scheme, user) lets a user run
// a scheme; the model's bcm_isscheme rows without one are the user's refused schemes.
package kd.fi.bcm.business.integration.di.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DIIntegrationUtil {

    public static List<Long> getCurrentUserNoPermDIScheme(Long modelId, long userId) {
        Set<Long> granted = DataStore.find("bcm_isschemeperm", new QFilter("user", "=", userId).toArray())
                .stream().map(r -> r.getLong("scheme")).collect(Collectors.toSet());
        return DataStore.find("bcm_isscheme", new QFilter("model", "=", modelId).and("id", "not in", granted).toArray())
                .stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }
}
