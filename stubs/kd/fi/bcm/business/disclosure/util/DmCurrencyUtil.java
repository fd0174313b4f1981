// Stand-in for the BCM product's EC/DC resolution: for an org of the cube (model number), the currency member
// EC is the org's own currency (bcm_entitymembertree.currency), DC its parent's (its own at the top), any other
// member is itself; with bpall every member of the model's Process dimension is taken.
package kd.fi.bcm.business.disclosure.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.disclosure.model.CurrencyDto;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class DmCurrencyUtil {

    public static MultiKeyMap<String, Object> handleECDC(String cubeNumber, List<String> entitys, List<String> currencys, List<String> processs, Boolean bpall) {
        if (Boolean.TRUE.equals(bpall))
            processs = DataStore.find(MemberReader.getMemberEntity(cubeNumber, "Process"),
                    new QFilter("model", "=", MemberReader.findModelIdByNum(cubeNumber)).toArray())
                    .stream().map(p -> p.getString("number")).collect(Collectors.toList());
        MultiKeyMap<String, Object> result = new MultiKeyMap<>();
        for (String entity : entitys) {
            IDNumberTreeNode org = MemberReader.findEntityMemberByNum(cubeNumber, entity);
            if (org == IDNumberTreeNode.NotFoundTreeNode)
                throw new KDBizException("org " + entity + " does not exist in " + cubeNumber + ".");
            Object own = org.getProperty("currency");
            Object parent = org.getParent() == null ? own : org.getParent().getProperty("currency");
            for (String currency : currencys)
                for (String process : processs)
                    result.put(entity, currency, process, "EC".equals(currency) ? own : "DC".equals(currency) ? parent : currency);
        }
        return result;
    }

    public static List<CurrencyDto> convertTo(MultiKeyMap<String, Object> map) {
        List<CurrencyDto> list = new ArrayList<>();
        for (MapIterator<MultiKey<? extends String>, Object> it = map.mapIterator(); it.hasNext();) {
            MultiKey<? extends String> key = it.next();
            list.add(new CurrencyDto(key.getKey(0), key.getKey(1), key.getKey(2), it.getValue()));
        }
        return list;
    }
}
