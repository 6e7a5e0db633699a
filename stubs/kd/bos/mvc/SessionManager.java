// Stand-in of the host platform: the session, with its page caches and main page ids.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, Map<String, String>> pageCaches = new ConcurrentHashMap<>();
    public final Map<String, String> mainPageIds = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public Map<String, String> getPageCache(String pageId) {
        return pageCaches.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>());
    }

    public void putMainPageId(String pageId, String mainPageId) {
        mainPageIds.put(pageId, mainPageId);
    }
}
