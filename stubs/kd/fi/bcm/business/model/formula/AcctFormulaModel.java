// Stand-in for the BCM product's ledger formula acct(org, booktype, account, fetchtype, year, period, currency):
// the account is a bd_accountview row (accounttable = the book's table masterid, number); the amount is the sum
// of the fetch type's field over the gl_balance rows (org, account, period, currency {number}) of the period.
package kd.fi.bcm.business.model.formula;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class AcctFormulaModel {

    private static final Map<String, String> FIELDS = Map.of("JF", "debitlocal", "DF", "creditlocal", "JL", "yeardebitlocal", "DL", "yearcreditlocal");

    private final String formula;
    private final JSONArray args;
    private long periodId;
    private String accountNumber;
    private DynamicObject account;
    private long orgId;

    public AcctFormulaModel(String formula) {
        this.formula = formula;
        this.args = JSON.parseArray("[" + formula.substring(formula.indexOf('(') + 1, formula.lastIndexOf(')')) + "]");
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public DynamicObject getAccountItem(long accountTableId, long orgId) {
        this.orgId = orgId;
        List<DynamicObject> rows = DataStore.find("bd_accountview", new QFilter("accounttable", "=", accountTableId).and("number", "=", accountNumber).toArray());
        account = rows.isEmpty() ? null : rows.get(0);
        return account;
    }

    /** True when the formula is in error (unknown account or fetch type); thrown when asked. */
    public boolean check(boolean isThrow) {
        boolean error = account == null || getFetchField() == null;
        if (error && isThrow)
            throw new KDBizException("公式有误：" + formula);
        return error;
    }

    public String getFetchField() {
        return FIELDS.get(args.getString(3));
    }

    public List<Map<String, Object>> query() {
        List<DynamicObject> rows = DataStore.find("gl_balance", new QFilter("org", "=", orgId).and("account", "=", account.getLong("id"))
                .and("period", "=", periodId).and("currency.number", "=", args.getString(6)).toArray());
        if (rows.isEmpty())
            return List.of();
        double sum = rows.stream().mapToDouble(r -> r.getBigDecimal(getFetchField()).doubleValue()).sum();
        return List.of(Map.of(getFetchField(), sum));
    }
}
