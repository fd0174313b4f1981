// Stand-in for the BCM product's formula calculation context: the member numbers and named properties.
package kd.fi.bcm.business.formula.calculate.ctx;

import java.util.HashMap;
import java.util.Map;

public class CalContext {

    private final Map<String, Object> properties = new HashMap<>();

    public CalContext(String modelNum, String orgNum, String yearNum, String periodNum, String sceneNum, String currencyNum) {
        properties.put("model", modelNum);
        properties.put("org", orgNum);
        properties.put("year", yearNum);
        properties.put("period", periodNum);
        properties.put("scenario", sceneNum);
        properties.put("currency", currencyNum);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
