/*
 * Updates account balances for the bills of an operation once its transaction ends, and reverses
 * that update if the operation is rolled back. Before the operation runs, a remote service
 * supplies the extra fields this bill type needs. After the transaction, balanceUpdate sends the
 * bills to BalanceService. It then stores the returned flow record ids, grouped by flow object id,
 * as the operationContext parameter. rollbackOperation reads that same parameter and passes it
 * back to the service, unless a failure has set the "rollback" flag to false.
 */
package kd.bos.ext.occ.operation.bizrule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 
 * 余额更新服务
 * 
 *
 */
public class UpdateBalanceOpAction extends AbstractOpBizRuleAction {

	private static final Log logger = LogFactory.getLog(UpdateBalanceOpAction.class);

	/**
	 * Asks the remote account-update service which fields this bill type needs, and adds them to
	 * the load list so the balance service can read them from the bills.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		String entityKey = this.billEntityType.getName();
		Set<String> selectFields = (Set<String>)DispatchServiceHelper.invokeBizService("occ", "occba", "Occba_UpdateAccountService", "getSelectors", new Object[]
				{ entityKey });

		e.getFieldKeys().addAll(selectFields);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		DynamicObject[] bills = e.getDataEntities();
		// When the operation delivers no bills, it falls back to a Base64-serialized bill array
		// stored in the operate option variables under the operation key.
		if (bills.length == 0
                && this.operateOption.getVariables().containsKey(e.getOperationKey()))
		  bills = (DynamicObject[])SerializationUtils.deSerializeFromBase64(this.operateOption.getVariableValue(e.getOperationKey()));
		logger.info("occ: begin to update balance.");
		logger.info("occ: bizbills length is " + bills.length);
		// The key passed on comes from the operation metadata, not from the event's operation key.
		String operationKey = (String) this.operateMeta.get("key");
		if (bills.length > 0) {
			// balanceUpdate writes its results into operationContext, so that object must exist
			// before the call.
			if (this.operationContext == null) {
				this.operationContext = new OperationContext();
			}
			balanceUpdate(bills, operationKey);
		}
	}

	@Override
	public void rollbackOperation(RollbackOperationArgs e) {
		super.rollbackOperation(e);
		DynamicObject[] bills = e.getDataEntitys();
		if (bills == null || bills.length == 0) {
			return;
		}
		logger.info("occ: begin to rollback.");

		Map<String, Object> param = null;
		if (this.operationContext != null) {
			param = this.operationContext.getParameter();
			// The flag is false only when balanceUpdate or throwBalanceException hit a failed
			// result, so no reversal is sent in that case.
			if (param != null && param.containsKey("rollback")) {
				boolean isRollback = (Boolean) param.get("rollback");
				if (!isRollback) {
					return;
				}
			}
		}

		// Otherwise the parameter holds the record ids saved by balanceUpdate. If it is null or
		// empty, there is nothing to reverse and the service is not called.
		if (param != null && !param.isEmpty()) {
			String operationKey = (String) this.operateMeta.get("key");
			invokeBalanceService(bills, operationKey, param);
		}

		logger.info("occ: rollback finished.");
	}

	private void balanceUpdate(DynamicObject[] bills, String operationKey) {
		// An empty params map means a forward update; rollback passes the saved record ids
		// instead.
		List<Map<String, Object>> results = invokeBalanceService(bills, operationKey, new HashMap(0));

		Map successMap = new HashMap(0);
		for (Map result : results) {
			Boolean success = (Boolean) result.get("success");
			String messagetype = (String) result.get("messagetype");
			String message = (String) result.get("message");
			String flowobjid = (String) result.get("flowobjid");
			// A "fail" result marks the context as not to be rolled back and aborts the operation
			// with "billno:message". Results after it are not processed.
			if (!success && "fail".equals(messagetype)) {
				String billno = (String) result.get("billno");
				Map param = new HashMap(0);
				param.put("rollback", false);
				this.operationContext.setParameter(param);
				throw new KDBizException(billno + ":" + message);
			}
			// An "error" result aborts through an interaction exception that shows the message in
			// a result form.
			if (!success && "error".equals(messagetype)) {
				throwBalanceException(message);
			}

			// Ids default to 0, and only positive ids are kept.
			long flowRecordId = 0L;
			if (result.containsKey("flowrecordid")) {
				flowRecordId = (Long) result.get("flowrecordid");
			}
			long rollbackFlowRecordId = 0L;
			if (result.containsKey("rollbackflowrecordid")) {
				rollbackFlowRecordId = (Long) result.get("rollbackflowrecordid");
			}
			// Groups ids by flow object. For example, two results for object "A" with flowrecordid
			// 5 and 7 and no rollback id give {"A": {"flowrecordids": {5, 7}}}. If both ids are 0,
			// the object maps to an empty map.
			if (successMap.containsKey(flowobjid)) {
				Map flowRecordIds = (Map) successMap.get(flowobjid);
				if (flowRecordIds != null) {
					Set flowRecordIdSet;
					if (flowRecordIds.containsKey("flowrecordids") && flowRecordId > 0L) {
						flowRecordIdSet = (Set) flowRecordIds.get("flowrecordids");
						flowRecordIdSet.add(flowRecordId);
					} else if (flowRecordId > 0L) {
						flowRecordIdSet = new HashSet(0);
						flowRecordIdSet.add(flowRecordId);
						flowRecordIds.put("flowrecordids", flowRecordIdSet);
					}
					Set rollbackFlowRecordIdSet;
					if (flowRecordIds.containsKey("rollbackflowrecordids") && rollbackFlowRecordId > 0L) {
						rollbackFlowRecordIdSet = (Set) flowRecordIds.get("rollbackflowrecordids");
						rollbackFlowRecordIdSet.add(rollbackFlowRecordId);
					} else if (rollbackFlowRecordId > 0L) {
						rollbackFlowRecordIdSet = new HashSet(0);
						rollbackFlowRecordIdSet.add(rollbackFlowRecordId);
						flowRecordIds.put("rollbackflowrecordids", rollbackFlowRecordIdSet);
					}
				}
			} else {
				Map flowRecordIds = new HashMap(0);
				Set flowRecordIdSet = new HashSet(0);
				if (flowRecordId > 0L) {
					flowRecordIdSet.add(flowRecordId);
				}
				Set rollbackFlowRecordIdSet = new HashSet(0);
				if (rollbackFlowRecordId > 0L) {
					rollbackFlowRecordIdSet.add(rollbackFlowRecordId);
				}
				if (flowRecordIdSet.size() > 0) {
					flowRecordIds.put("flowrecordids", flowRecordIdSet);
				}
				if (rollbackFlowRecordIdSet.size() > 0) {
					flowRecordIds.put("rollbackflowrecordids", rollbackFlowRecordIdSet);
				}
				successMap.put(flowobjid, flowRecordIds);
			}
		}

		// Replaces the whole context parameter; rollbackOperation later reads this map.
		this.operationContext.setParameter(successMap);
	}

	private List<Map<String, Object>> invokeBalanceService(DynamicObject[] bills, String operationKey, Map<String, Object> params) {
		List results = new ArrayList(0);
		Map result = new HashMap(0);
		// With no bills, it returns a single unsuccessful "fail" result without calling the
		// service.
		if (bills == null || bills.length == 0) {
			result.put("success", Boolean.FALSE);
			result.put("messagetype", "fail");
			results.add(result);
			return results;
		}

		result.put("success", Boolean.TRUE);
		result.put("messagetype", "success");
		result.put("billno", bills[0].getString("billno"));
		results.add(result);

		List<Long> billIds = new ArrayList(0);
		for (DynamicObject entity : bills) {
			billIds.add(entity.getLong("id"));
		}
		logger.info("余额更新规则,单据Id:" + StringUtils.join(billIds.toArray(), ","));

		// For non-empty input, the returned list is whatever BalanceService.update produces for
		// these bills, operation key and params.
		BalanceService balService = new BalanceService();

		results = balService.update(bills, operationKey, params);

		return results;
	}

	/**
	 * Shows the message through the custom form ocdbd_bal_opresult. It sets "rollback" to false
	 * first, so the following rollbackOperation skips the reversal.
	 */
	private void throwBalanceException(String message) {
		InteractionContext ctx = new InteractionContext();
		ctx.setCustShowFormId("ocdbd_bal_opresult");
		ctx.getCustShowParameter().put("msg", message);
		ctx.setSimpleMessage(message);
		Map param = new HashMap(0);
		param.put("rollback", false);
		if (this.operationContext == null) {
			this.operationContext = new OperationContext();
		}
		this.operationContext.setParameter(param);
		throw new KDInteractionException("", ctx);
	}
}
