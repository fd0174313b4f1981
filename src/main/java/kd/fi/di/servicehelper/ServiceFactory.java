/*
 * Finds the implementation class name registered for a service interface name and returns the
 * singleton instance TypesContainer holds for that class. An unregistered name raises a
 * RuntimeException.
 */
package kd.fi.di.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    private static Map<String, String> serviceMap = new HashMap<>();

    /**
     * 获取服务实现类实例
     * 因实现类是单实例，可强制转换为服务接口使用
     *
     * @param serviceName 服务接口名字
     */
    public static Object getService(String serviceName){
        String className = serviceMap.get(serviceName);
        if (className == null){
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到。","ServiceFactoryImpl_0","fi-bcm-mservice",new Object[0]),serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
