// Stand-in of the host platform: which form to show, its caption and custom parameters.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class FormShowParameter {
    private String formId;
    private String formName;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public static String toJsonString(FormShowParameter parameter) {
        return JSON.toJSONString(parameter);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
