// Stand-in of the host platform: a label with a text that the user can click.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Label extends Control {
    private String text;
    private final List<ClickListener> listeners = new ArrayList<>();

    public Label(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    /** The user clicks the label. */
    public void click() {
        for (ClickListener listener : listeners) {
            listener.click(new EventObject(this));
        }
    }
}
