// Stand-in for the BCM product's handler of websocket orders to adjustment pages (loaded by name):
// it records the order it takes in bcm_adjustwsmsg.
package kd.fi.bcm.formplugin.adjust.websocket;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.websocket.BcmWebSocketCommand;

public class AdjustWebSocketCommandProcessor {

    public static void dealConsumerWSOrder(BcmWebSocketCommand order) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bcm_adjustwsmsg");
        row.set("pageid", order.getConsumer().getPageId());
        row.set("applymenu", order.getConsumer().getApplymenu());
        row.set("commandcount", order.getCommandList().size());
        row.set("user", RequestContext.get().getCurrUserId());
        row.set("time", new Date());
        DataStore.save(row);
    }
}
