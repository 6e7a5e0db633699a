// Stand-in of the host platform: a form plugin; IFormView.open gives it its view and calls its events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void registerListener(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void click(EventObject evt) {
    }
}
