// Stand-in for the BCM product's data collection context: model, scenario, year, period and org -> templates.
package kd.fi.bcm.spread.datacollect;

import com.google.common.collect.Multimap;

import kd.fi.bcm.business.model.SimpleItem;

public class DCContext {

    final SimpleItem model;
    final SimpleItem scenario;
    final SimpleItem year;
    final SimpleItem period;
    final Multimap<Long, Long> org2Templates;
    boolean sort;
    boolean reCollect;
    Object realSelectRow;

    public DCContext(SimpleItem model, SimpleItem scenario, SimpleItem year, SimpleItem period, Multimap<Long, Long> org2Templates) {
        this.model = model;
        this.scenario = scenario;
        this.year = year;
        this.period = period;
        this.org2Templates = org2Templates;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public void setReCollect(boolean reCollect) {
        this.reCollect = reCollect;
    }

    public void setRealSelectRow(Object realSelectRow) {
        this.realSelectRow = realSelectRow;
    }
}
