// Stand-in of the host platform: the fields of a data set.
package kd.bos.algo;

public class RowMeta {
    private final Field[] fields;

    RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public Field getField(String name) {
        int index = indexOf(name);
        return index < 0 ? null : fields[index];
    }

    int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
