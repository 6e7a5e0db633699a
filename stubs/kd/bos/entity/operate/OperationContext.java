// Stand-in of the host platform: state shared by the parts of one operation.
package kd.bos.entity.operate;

import java.util.Map;

public class OperationContext {
    private Map<String, Object> parameter;

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
