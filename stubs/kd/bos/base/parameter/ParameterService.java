// Stand-in of the host platform: system parameters; the new portal is on with -Dkd.portal.new=true.
package kd.bos.base.parameter;

public class ParameterService {
    public static boolean isSupportNewPortal() {
        return Boolean.getBoolean("kd.portal.new");
    }
}
