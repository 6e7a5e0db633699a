// Stand-in of the host platform: what to show the user when an operation needs an answer.
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {
    private String custShowFormId;
    private final Map<String, Object> custShowParameter = new HashMap<>();
    private String simpleMessage;

    public String getCustShowFormId() {
        return custShowFormId;
    }

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }

    public void setSimpleMessage(String simpleMessage) {
        this.simpleMessage = simpleMessage;
    }
}
