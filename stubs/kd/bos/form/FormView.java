// Stand-in for the hosting platform's open pages: a bos_formview row (pageid, formid, parentpageid,
// plugins: class names joined by commas) is an open page; its plugins are created when the page is found.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class FormView implements IFormView {

    private final String pageId;
    private final FormViewPluginProxy pluginProxy = new FormViewPluginProxy();
    private final List<Object> actionResult = new ArrayList<>();

    private FormView(DynamicObject row) {
        pageId = row.getString("pageid");
        String plugins = row.getString("plugins");
        if (plugins != null)
            for (String className : plugins.split(","))
                pluginProxy.getPlugIns().add(newPlugin(className.trim()));
    }

    private static IFormPlugin newPlugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The open page of that id, or null. */
    public static IFormView find(String pageId, String parentPageId) {
        QFilter filter = new QFilter("pageid", "=", pageId);
        if (parentPageId != null)
            filter.and("parentpageid", "=", parentPageId);
        List<DynamicObject> rows = DataStore.find("bos_formview", filter.toArray());
        return rows.isEmpty() ? null : new FormView(rows.get(0));
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getView(String pageId) {
        return find(pageId, this.pageId);
    }

    @Override
    public List<Object> getActionResult() {
        return actionResult;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(pluginProxy) ? type.cast(pluginProxy) : null;
    }
}
