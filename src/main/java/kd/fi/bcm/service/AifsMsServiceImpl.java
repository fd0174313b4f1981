/*
 * Serves AIFS retrieval requests: query reads one value from the OLAP store for a model and a set
 * of dimension members, and getModelFilter builds a serialized filter of the models the current
 * user may search.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.FacTabFieldDefEnum;

/**
 * AIFS检索服务实现
 */
public class AifsMsServiceImpl implements AifsMsService {


    /**
     * data holds "model" plus one member number per name in dimension; each dimension is filtered
     * to that single member and also added as a select field.
     */
    public String query(Map<String, String> data, List<String> dimension) {
        // to get sql results according to request parameters
        String modelNum = data.get("model");
        SQLBuilder sqlBuilder = new SQLBuilder(modelNum);
        sqlBuilder.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
        for (String key : dimension) {
            sqlBuilder.addFilter(key, new String[]{data.get(key)});
            sqlBuilder.addSelectField(new String[]{key});
        }

        try {
            MDResultSet result = OlapServiceHelper.queryData(sqlBuilder);
            result.next();
            // The value is read at the index equal to the number of dimensions, e.g. index 2 for
            // two dimensions, and only the first row is used.
            return String.valueOf(result.getRow().getValue(dimension.size()));
        }catch (Exception e) {
            // Any exception from the query or from reading the row yields null rather than an
            // error.
            return null;
        }

    }

    public String getModelFilter(){
        QFilter modelTypeFilter = new QFilter("ReportType","in", Arrays.asList(ApplicationTypeEnum.CM.getOIndex(),ApplicationTypeEnum.RPT.getOIndex()));
        List<QFilter> modelQFilters = new ArrayList<>();
        modelQFilters.add(modelTypeFilter);
        // Models must be of the CM or RPT application type and also be in the user's permitted
        // model list; both filters are returned Base64-serialized.
        QFilter permFilter = new QFilter("id" , "in", MemberPermHelper.getLimitedModelListByUser());
        modelQFilters.add(permFilter);
        return SerializationUtils.serializeToBase64(modelQFilters);
    }
}
