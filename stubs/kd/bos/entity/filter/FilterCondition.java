// Stand-in of the host platform: filter rows, each {"field": ..., "compare": ..., "value": ...}, all to hold.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCondition {
    private List<Map<String, Object>> filterRow = new ArrayList<>();

    public List<Map<String, Object>> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<Map<String, Object>> filterRow) {
        this.filterRow = filterRow;
    }
}
