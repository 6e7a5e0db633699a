// Stand-in of the host platform: resource texts; the stand-in has one language, so the given text is returned.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
