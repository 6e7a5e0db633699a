// Stand-in of the host platform: calls a method of another app's service, found by app and service name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;
import occba.UpdateAccountService;
import ocbmall.PortalService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("occba.Occba_UpdateAccountService", new UpdateAccountService());
        SERVICES.put("ocbmall.PortalService", new PortalService());
    }

    /**
     * Ignores cloudId and looks services up in a fixed map; the platform routes the call by cloud
     * and app.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new KDException("no service " + appId + "." + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDException(cause.toString());
                } catch (IllegalAccessException e) {
                    throw new KDException(e.toString());
                }
            }
        }
        throw new KDException("no method " + methodName + " on " + appId + "." + serviceName);
    }
}
