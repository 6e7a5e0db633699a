// Stand-in of the host platform: an open form. It prints, and keeps in shown, what the user would see.
package kd.bos.form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IFormView {
    private static int pageCount;
    /**
     * Page ids come from a counter in opening order (page1, page2 and so on), where the platform
     * gives each page a generated id.
     */
    private final String pageId = "page" + (++pageCount);
    private final FormShowParameter formShowParameter;
    private final Map<String, Control> controls = new HashMap<>();
    public final List<String> shown = new ArrayList<>();

    private IFormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    /** Opens a form from its layout forms/FORMID.properties: controls, labels and the plugin class. */
    public static IFormView open(FormShowParameter parameter) throws Exception {
        Properties layout = new Properties();
        try (InputStream in = IFormView.class.getResourceAsStream("/forms/" + parameter.getFormId() + ".properties")) {
            layout.load(in);
        }
        IFormView view = new IFormView(parameter);
        for (String kind : new String[]{"controls", "labels"}) {
            for (String key : layout.getProperty(kind, "").split(",")) {
                if (!key.isEmpty()) {
                    view.controls.put(key, kind.equals("labels") ? new Label(key) : new Control(key));
                }
            }
        }
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(layout.getProperty("plugin")).getDeclaredConstructor().newInstance();
        plugin.setView(view);
        EventObject event = new EventObject(view);
        plugin.registerListener(event);
        plugin.beforeBindData(event);
        plugin.afterBindData(event);
        return view;
    }

    private void show(String line) {
        System.out.println(pageId + " " + line);
        shown.add(line);
    }

    public String getPageId() {
        return pageId;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public void showForm(FormShowParameter parameter) {
        show("showForm " + FormShowParameter.toJsonString(parameter));
    }

    public void executeClientCommand(String command, Object... args) {
        show(command + " " + Arrays.toString(args));
    }

    public void addClientCallBack(String name) {
        show("callBack " + name);
    }

    public void setVisible(Boolean visible, String... keys) {
        show("setVisible " + visible + " " + Arrays.toString(keys));
    }
}
