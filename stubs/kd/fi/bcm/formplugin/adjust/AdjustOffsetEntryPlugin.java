// Stand-in for the BCM product's plugin of the adjustment entry pages: a command {"type", "ids"} becomes a page
// action naming the adjusting entries (bcm_rptadjust) it concerns.
package kd.fi.bcm.formplugin.adjust;

import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.util.MapInitHelper;
import kd.fi.bcm.formplugin.pageinteraction.MainPage;

public class AdjustOffsetEntryPlugin implements IFormPlugin, MainPage {

    @Override
    public void disPatchMsg(IFormView view, Object command) {
        JSONObject cmd = (JSONObject) JSONObject.toJSON(command);
        view.getActionResult().add(MapInitHelper.ofMap("type", cmd.getString("type"), "pageId", view.getPageId(),
                "numbers", QueryServiceHelper.query("bcm_rptadjust", "number", new QFilter("id", "in", cmd.getJSONArray("ids")).toArray())
                        .stream().map(r -> r.getString("number")).collect(Collectors.toList())));
    }
}
