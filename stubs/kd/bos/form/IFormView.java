// Stand-in for the hosting platform's page (form view).
package kd.bos.form;

import java.util.List;

public interface IFormView {

    String getPageId();

    IFormView getView(String pageId);

    List<Object> getActionResult();

    <T> T getService(Class<T> type);
}
