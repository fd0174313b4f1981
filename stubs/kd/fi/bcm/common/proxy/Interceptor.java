// Stand-in for the BCM product's cglib interceptor: a subclass proxy whose calls go through intercept.
package kd.fi.bcm.common.proxy;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public abstract class Interceptor implements MethodInterceptor {

    private final Object target;

    public Interceptor(Object target, Object config) {
        this.target = target;
    }

    @Override
    public abstract Object intercept(Object targetObj, Method method, Object[] args, MethodProxy methodProxy) throws Throwable;

    public Object createProxy() {
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(target.getClass());
        enhancer.setCallback(this);
        return enhancer.create();
    }
}
