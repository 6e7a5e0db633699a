// Stand-in of the host platform: a condition as stored in JSON, {"filterCondition": {...}}.
package kd.bos.entity.botp;

import kd.bos.entity.filter.FilterCondition;

public class CRCondition {
    private FilterCondition filterCondition = new FilterCondition();

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
