// Stand-in of the host platform: a query result read into memory; field names are lower case.
// close() releases the rows, as the host releases its cursor.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta rowMeta;
    private final List<Row> rows = new ArrayList<>();

    public DataSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Field[] fields = new Field[md.getColumnCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), DataType.of(md.getColumnType(i + 1)));
        }
        rowMeta = new RowMeta(fields);
        while (rs.next()) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = rs.getObject(i + 1);
            }
            rows.add(new Row(rowMeta, values));
        }
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public void close() {
        rows.clear();
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }
}
