// Stand-in of the host platform: the bills of an operation that is rolled back.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class RollbackOperationArgs {
    private final DynamicObject[] dataEntitys;

    public RollbackOperationArgs(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
