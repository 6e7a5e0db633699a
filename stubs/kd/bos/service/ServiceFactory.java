// Stand-in of the host platform: the platform's services by interface.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.workflow.message.api.IMessageCenterService;
import kd.bos.workflow.message.api.MessageCenterService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        // Only this service is registered, so any other type throws, while the platform serves
        // many more.
        SERVICES.put(IMessageCenterService.class, new MessageCenterService());
    }

    public static Object getService(Class<?> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDException("no service " + type.getName());
        }
        return service;
    }
}
