// Stand-in for the BCM product's template helper: templates are bcm_templateentity rows.
package kd.fi.bcm.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.template.model.TemplateModel;

public class TemplateUtil {

    public static TemplateModel getTemplateModel(Long templateId) {
        List<DynamicObject> rows = DataStore.find("bcm_templateentity", new QFilter("id", "=", templateId).toArray());
        if (rows.isEmpty())
            throw new KDBizException("template " + templateId + " does not exist.");
        return new TemplateModel(rows.get(0));
    }
}
