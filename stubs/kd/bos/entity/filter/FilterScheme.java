// Stand-in of the host platform: a saved list filter scheme.
package kd.bos.entity.filter;

public class FilterScheme {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
