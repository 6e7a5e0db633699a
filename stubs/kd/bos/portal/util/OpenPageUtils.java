// Stand-in of the host platform: opens the list a portal card names (form number or menu id) on the view.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class OpenPageUtils {
    public static void openAppForCardCount(String appId, String menuId, Map<String, Object> map, IFormView view) {
        FormShowParameter list = new FormShowParameter();
        list.setFormId((String) map.getOrDefault("formnumber", menuId.isEmpty() ? appId : menuId));
        list.getCustomParams().put("openType", map.get("openType"));
        list.getCustomParams().putAll((Map<String, Object>) map.get("parameter"));
        view.showForm(list);
    }
}
