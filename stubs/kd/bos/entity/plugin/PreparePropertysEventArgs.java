// Stand-in of the host platform: the fields to load for an operation.
package kd.bos.entity.plugin;

import java.util.LinkedHashSet;
import java.util.Set;

public class PreparePropertysEventArgs {
    private final Set<String> fieldKeys = new LinkedHashSet<>();

    public Set<String> getFieldKeys() {
        return fieldKeys;
    }
}
