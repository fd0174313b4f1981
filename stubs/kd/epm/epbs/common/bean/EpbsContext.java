// Stand-in for the EPBS product's call context: the data of a call (a map of named values).
package kd.epm.epbs.common.bean;

public class EpbsContext {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
