package kd.fi.bcm;

import com.alibaba.fastjson.JSONObject;
import com.codahale.metrics.Metric;
import com.codahale.metrics.RatioGauge;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.google.common.util.concurrent.RateLimiter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.proxy.Interceptor;

import net.sf.cglib.proxy.MethodProxy;

public class ServiceProxyHelper {

    private final static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, ServiceProxyHelper.class);
    private final static Map<String, Metric> metrics = new MemoryUsageGaugeSet().getMetrics();
    private static RateLimiter limiter = RateLimiter.create(50.0);

    /**
     * Wraps the service in a proxy that rate-limits its public methods and
     * holds calls back while the JVM heap usage is too high.
     *
     * @param service the service to wrap
     * @param <T>     the proxy type
     * @return the proxied service
     */
    public static <T> T proxyService(Object service) {
        Interceptor proxy = new Interceptor(service, null) {
            @Override
            public Object intercept(Object targetObj, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
                Pair<Integer, Float> config = getServiceLimit();
                if (config.p1 > 0 && Modifier.isPublic(method.getModifiers())) {
                    long start = System.currentTimeMillis();
                    checkLimiter(config.p1);//重置限流
                    limiter.acquire(); //获取一个令牌
                    try (TraceSpan span = Tracer.create("mservice", "bcm.mservice")) {
                        int retry = 0;
                        String serviceName = targetObj.getClass().getSuperclass().getName();
                        //限制访问次数，避免资源情况太差时不停的调用，引发激发反应
                        while (retry++ < 5 && jvmLimit(config.p2)) {
                            log.warn(String.format("mservice：[%s] the %s times retry.", serviceName, retry));
                            TimeUnit.SECONDS.sleep(2);
                        }
                        Object result = method.invoke(service, args);
                        long costTime = System.currentTimeMillis() - start - (retry - 1) * 2000;
                        if (costTime >= 5 * 1000) {//超过5秒就不正常了
                            log.warn(String.format("mservice: %s invoke end,cost time: %s ms.", serviceName, costTime));
                        }
                        return result;
                    }
                } else {
                    return method.invoke(service, args);
                }
            }
        };
        return (T) proxy.createProxy();
    }

    /**
     * heap.usage means the JVM heap used proportion; requests for the service are held back
     * while it is above the given percent.
     *
     * @return true if the heap usage exceeds the percent
     */
    private static boolean jvmLimit(float percent) {
        return ((RatioGauge) metrics.get("heap.usage")).getValue() > percent;
    }

    /**
     * percent should be less than 1
     * @return eg：160,0.9
     */
    public static Pair<Integer, Float> getServiceLimit() {
        try {
            JSONObject param = ConfigServiceHelper.getJsonParamNoModel("PermitServiceLimit");
            if (param == null)
                return Pair.onePair(0, 0.9f);
            // config format: {"limit":"-1","percent":"0.9"}
            return Pair.onePair(Integer.parseInt(param.getString("limit")), Float.parseFloat(param.getString("percent")));
        } catch (Exception ex) {
            return Pair.onePair(0, 0.9f);
        }
    }


    private static void checkLimiter(int permitsPerSecond) {
        if (permitsPerSecond > 0) {
            if (limiter.getRate() != permitsPerSecond) limiter.setRate(permitsPerSecond);
        }
    }

}
