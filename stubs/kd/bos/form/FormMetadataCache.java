// Stand-in for the platform's form metadata: a form is a bos_form row (number, app: the application number).
package kd.bos.form;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class FormMetadataCache {

    public static String getFormAppId(String formNum) {
        List<DynamicObject> forms = DataStore.find("bos_form", new QFilter("number", "=", formNum).toArray());
        return forms.isEmpty() ? null : forms.get(0).getString("app");
    }
}
