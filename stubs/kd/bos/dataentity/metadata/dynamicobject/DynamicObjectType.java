// Stand-in of the host platform: an entity type, known by its name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicObjectType implements Serializable {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
