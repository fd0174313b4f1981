/*
 * Fetches one general-ledger balance for an organisation and period and returns it with the book's
 * base-currency name. SearchData first finds the organisation's main account book, then the period
 * matching the requested year and number in that book's period type, and throws a KDBizException
 * if either is absent. It then builds an acct(...) formula text from the parameters and hands it
 * to AcctFormulaModel to run the query. matchFetchType turns the numeric datatype code into the
 * fetch-type code placed in that formula.
 */
package kd.fi.bcm.service;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.bcm.business.integration.util.IntergrationUtil;
import kd.fi.bcm.business.model.formula.AcctFormulaModel;

public class AcctGetDataServiceImpl implements AcctGetDataService {

    @Override
    public Map<String,Object> SearchData(Map<String, Object> parameters) {
        Map<String,Object> backData = new HashMap<>();
        // The (int) casts require year and period to be stored as Integer; a missing key throws
        // NullPointerException and any other type throws ClassCastException.
        int year = (int) parameters.get("year");
        int period = (int) parameters.get("period");
        // String.valueOf turns a missing key into the text "null" instead of failing here.
        String orgId = String.valueOf(parameters.get("entity"));
        String orgNum = String.valueOf(parameters.get("orgNum"));
        String orgName = String.valueOf(parameters.get("orgName"));
        String accountNum = String.valueOf(parameters.get("datasource"));
        String fetchType = matchFetchType(String.valueOf(parameters.get("datatype")));
        //查询账簿
        QFilter f1 = new QFilter("org.id", "=", orgId);
        // Only a book whose type has accounttype "1" is matched, and queryOne yields a single
        // book.
        QFilter f2 = new QFilter("bookstype.accounttype", "=", "1");//主表
        DynamicObject book = QueryServiceHelper.queryOne(
                IntergrationUtil.getAccountBookMetadataNumber(),
                "basecurrency.number,basecurrency.name,periodType,bookstype.number,accounttable.id,accounttable.masterid",
                new QFilter[]{f1, f2});
        if (book == null) {
            throw new KDBizException(String.format(ResManager
                    .loadKDString("AIFS的“%s”组织没有设置启动期间。",
                            "AcctGetDataServiceImpl_0",
                            "fi-bcm-mservice",
                            new Object[0]),
                    orgName)
            );
        }
        String bookTypeNum = book.getString("bookstype.number");//账簿类型编码
        String currencyNum = book.getString("basecurrency.number");//基准币别编码
        String currencyName = book.getString("basecurrency.name");//基准币别名称

        //查询期间
        QFilter fyFilter = new QFilter("periodyear", "=", year);
        QFilter periodFilter = new QFilter("periodnumber", "=", period);
        // The period type is taken from the book, so the period id lines up with the book's own
        // calendar.
        QFilter periodTypeFilter = new QFilter("periodtype", "=", book.getLong("periodType"));
        DynamicObject periodGL = QueryServiceHelper.queryOne("bd_period", "id", new QFilter[]{fyFilter, periodFilter, periodTypeFilter});

        if (periodGL == null) {
            throw new KDBizException(String.format(ResManager
                    .loadKDString("AIFS的“%s”组织没有设置启动期间。",
                            "AcctGetDataServiceImpl_0",
                            "fi-bcm-mservice",
                            new Object[0]),
                    orgName));
        }
        //数据拼装成公式
        Object[] searchParam = new Object[]{orgNum, bookTypeNum, accountNum, fetchType, year, period, currencyNum};
        String param = "";
        try {
            String searchJson = JSONUtils.toString(searchParam);
            // The JSON array's brackets are stripped to form the argument list, e.g.
            // ["A","B","C","JF",Y,3,"D"] becomes acct("A","B","C","JF",Y,3,"D").
            param = "acct(" + searchJson.substring(1, searchJson.length() - 1) + ")";
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        AcctFormulaModel acctFormula = new AcctFormulaModel(param);
        acctFormula.setPeriodId(periodGL.getLong("id"));
        acctFormula.setAccountNumber(accountNum);
        // Long.parseLong throws NumberFormatException if the entity value is not numeric.
        acctFormula.getAccountItem(book.getLong("accounttable.masterid"), Long.parseLong(orgId));
        // The query runs only when check(false) returns false; otherwise an empty map is returned.
        if (!acctFormula.check(false)) {

            List<Map<String, Object>> queryData = acctFormula.query();
            if (!queryData.isEmpty()) {
                String fetchField = acctFormula.getFetchField();
                // Only the first row is read, and the field value must be a Double.
                Double data = (Double) queryData.get(0).get(fetchField);
                BigDecimal value = BigDecimal.valueOf(data);
                //查询结果为0
                if (value.compareTo(BigDecimal.ZERO) != 0) {
                    backData.put("data", value);
                    backData.put("currency", currencyName);
                }
            }
        }
        return backData;
    }

    /**
     * Codes 5 and 6 give the same fetch types as 1 and 2; any other code, including "null" from a
     * missing datatype, throws KDBizException.
     */
    public String matchFetchType(String value) {
        String fetchType = null;
        switch (value) {
            case "1":
                fetchType = "JF";
                break;
            case "2":
                fetchType = "DF";
                break;
            case "3":
                fetchType = "JL";
                break;
            case "4":
                fetchType = "DL";
                break;
            case "5":
                fetchType = "JF";
                break;
            case "6":
                fetchType = "DF";
                break;
            default:
                throw new KDBizException(ResManager.loadKDString("AIFS不存在该取数类型。", "AcctGetDataServiceImpl_1", "fi-bcm-mservice", new Object[0]));
        }
        return fetchType;
    }
}
