// Stand-in of the host platform: runs a bill operation with its rules attached, as the platform does.
package kd.bos.entity.operate.bizrule;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperateHost {
    /**
     * Loads the bills with id, billno and the fields the rules ask for, ends the transaction on
     * every rule, and when any of them throws, rolls the operation back on every rule and rethrows.
     */
    public static DynamicObject[] execute(String operationKey, String entityName, List<Long> ids, OperateOption option,
                                          OperationContext context, AbstractOpBizRuleAction... actions) {
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        Collections.addAll(prepare.getFieldKeys(), "id", "billno");
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", operationKey);
        for (AbstractOpBizRuleAction action : actions) {
            action.billEntityType = new DynamicObjectType(entityName);
            action.operateOption = option;
            action.operateMeta = meta;
            action.operationContext = context;
            action.onPreparePropertys(prepare);
        }
        System.out.println(operationKey + " loads " + entityName + " fields " + prepare.getFieldKeys());
        DynamicObject[] bills = ids.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(entityName,
                String.join(",", prepare.getFieldKeys()), new QFilter[]{new QFilter("id", "in", ids)});
        try {
            for (AbstractOpBizRuleAction action : actions) {
                action.endOperationTransaction(new EndOperationTransactionArgs(operationKey, bills));
            }
        } catch (RuntimeException e) {
            for (AbstractOpBizRuleAction action : actions) {
                action.rollbackOperation(new RollbackOperationArgs(bills));
            }
            throw e;
        }
        return bills;
    }
}
