// Stand-in for the BCM product's copy operation: each chosen entry gets a saved copy in the same period.
package kd.fi.bcm.business.adjust.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class AdjustCopyOperation extends AdjustBillOperation {

    public AdjustCopyOperation(Long modelId, Long scenarioId, Long yearId, Long periodId, List<Long> pks, boolean isElim) {
        super(new AdjustOperationContext(modelId, scenarioId, yearId, periodId), pks);
    }

    @Override
    protected String handle(DynamicObject bill) {
        DataStore.save(AdjustCopyOperation.copyOf(bill));
        return null;
    }

    /** A new saved entry with the lines of the given one, its source. */
    public static DynamicObject copyOf(DynamicObject bill) {
        DynamicObject copy = DataStore.copy(bill);
        copy.set("id", 0L);
        copy.set("number", bill.getString("number") + "-" + DataStore.newId());
        copy.set("status", "A");
        copy.set("sourceid", bill.getLong("id"));
        copy.getDynamicObjectCollection("entryentity").forEach(line -> line.set("id", 0L));
        return copy;
    }
}
