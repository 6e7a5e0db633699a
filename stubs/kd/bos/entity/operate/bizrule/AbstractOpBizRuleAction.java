// Stand-in of the host platform: an operation rule; OperateHost fills its fields and calls its events.
package kd.bos.entity.operate.bizrule;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;

public abstract class AbstractOpBizRuleAction {
    protected DynamicObjectType billEntityType;
    protected OperateOption operateOption;
    protected Map<String, Object> operateMeta;
    protected OperationContext operationContext;

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void rollbackOperation(RollbackOperationArgs e) {
    }
}
