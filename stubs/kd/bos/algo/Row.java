// Stand-in of the host platform: one row of a data set.
package kd.bos.algo;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String name) {
        return values[meta.indexOf(name)];
    }
}
