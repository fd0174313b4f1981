// Stand-in for the BCM product's type of page plugins that take websocket commands.
package kd.fi.bcm.formplugin.pageinteraction;

import kd.bos.form.IFormView;

public interface MainPage {

    void disPatchMsg(IFormView view, Object command);
}
