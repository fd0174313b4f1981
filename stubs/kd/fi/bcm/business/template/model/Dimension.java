// Stand-in for the BCM product's template dimension: a bcm_dimension row of the model (id, number,
// shortnumber) and the member tree entity of the dimension.
package kd.fi.bcm.business.template.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.MemberReader;

public class Dimension {

    private final Long id;
    private final String number;
    private final String shortNumber;
    private final String memberEntityNumber;

    public Dimension(Long modelId, String number) {
        DynamicObject row = DataStore.find("bcm_dimension", new QFilter("model", "=", modelId).and("number", "=", number).toArray())
                .stream().findFirst().orElse(new DynamicObject());
        this.id = row.getLong("id");
        this.number = number;
        this.shortNumber = row.getString("shortnumber");
        this.memberEntityNumber = MemberReader.getMemberEntity(modelId, number);
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public String getMemberEntityNumber() {
        return memberEntityNumber;
    }
}
