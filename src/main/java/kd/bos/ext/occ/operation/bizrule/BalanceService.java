/*
 * Gathers settlement rows from business bills and hands them to Occba_UpdateAccountService for a
 * balance update, or forwards rollback parameters to that service. update first calls
 * queryBillData to get rules, field lists and flow records, and packs them into a
 * BalanceServiceParam. It then walks the bills in batches of batchUpdateCount ids. For each batch,
 * getDataList checks every rule against the operation, queries the source bill through
 * getBillData, and turns each row into a map via getDataRowMap. The rows build up in the param's
 * billResultList, which is sent back with the remote update call once all batches are done.
 */
package kd.bos.ext.occ.operation.bizrule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.ext.occ.util.DynamicObjectUtils;
import kd.bos.ext.occ.util.OptimizeParamsUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;

/**
 * 说明：资金池前端服务类
 * 内容：收集单据结算数据，调用后台余额更新或回滚服务
 */
public class BalanceService {

    /**
     * Info output goes through OLog's runtime switch; error output is always written.
     */
    private static final OLog logger = OLog.getLog(BalanceService.class);
    /**
     * Read once when the class loads. If it is zero or negative, the batch size check never
     * matches, so all bills go out together in the single leftover batch after the loop.
     */
    private static final int batchUpdateCount = OptimizeParamsUtil.getBalanceBatchUpdateCount();

    /**
     * 更新资金池余额
     *
     * @param bills      单据数据
     * @param operateKey 操作
     * @param params     其它参数
     */
    public List<Map<String, Object>> update(DynamicObject[] bills, String operateKey, Map<String, Object> params) {

        long beginUpdateTime = System.currentTimeMillis();
        List<Map<String, Object>> results = new ArrayList<>(0);
        logger.info("更新资金池余额update begin:" + beginUpdateTime);

        // With no bills the empty list is returned before the try block, so the timing log in
        // finally is not written.
        if (bills == null || bills.length == 0)
            return results;

        // The entity key is taken from the first bill only, so the array is expected to hold bills
        // of one entity type.
        String entityKey = bills[0].getDataEntityType().getName();
        try {
            // Any non-empty params map switches to rollback: the map is Base64-serialized and sent
            // to updateRollbackEx, no batching or row collection happens, and the returned list
            // stays empty.
            if (params != null && !params.isEmpty()) {
                //回滚
                DispatchServiceHelper.invokeBizService("occ",
                        "occba",
                        "Occba_UpdateAccountService",
                        "updateRollbackEx",
                        new Object[]{SerializationUtils.serializeToBase64(params)});
                return results;
            }

            Set<Long> billIds = new HashSet<>(0);
            // The keys of this reply fill the param below; a null or empty reply ends the call
            // with no results.
            Map<String, Object> updateParams = (Map<String, Object>) DispatchServiceHelper.invokeBizService("occ",
                    "occba",
                    "Occba_UpdateAccountService",
                    "queryBillData",
                    new Object[]{bills, operateKey});
            if (updateParams == null || updateParams.size() == 0) {
                return results;
            }

            BalanceServiceParam balServiceParam = new BalanceServiceParam();
            balServiceParam.setEntityKey(entityKey);
            balServiceParam.setOperateKey(operateKey);
            balServiceParam.setBills(bills);

            // Each key is optional; when one is absent the param keeps its empty default, so
            // getDataList sees an empty collection rather than null.
            if (updateParams.containsKey("balUpdateRuleColl")) {
                List<DynamicObject> balUpdateRuleColl = (List<DynamicObject>) updateParams.get("balUpdateRuleColl");
                balServiceParam.setBalUpdateRuleColl(balUpdateRuleColl);
            }
            if (updateParams.containsKey("hasFieldMap")) {
                Map<Long, Map<String, Map<String, String>>> hasFieldMap = (Map<Long, Map<String, Map<String, String>>>) updateParams.get("hasFieldMap");
                balServiceParam.setHasFieldMap(hasFieldMap);
            }
            if (updateParams.containsKey("flowRecordMap")) {
                Map<String, List<DynamicObject>> flowRecordMap = (Map<String, List<DynamicObject>>) updateParams.get("flowRecordMap");
                balServiceParam.setFlowRecordMap(flowRecordMap);
            }
            if (updateParams.containsKey("balDimConfigLst")) {
                List<DynamicObject> balDimConfigLst = (List<DynamicObject>) updateParams.get("balDimConfigLst");
                balServiceParam.setBalDimConfigLst(balDimConfigLst);
            }
            if (updateParams.containsKey("fullColMap")) {
                Map<Long, String> fullColMap = (Map<Long, String>) updateParams.get("fullColMap");
                balServiceParam.setFullColMap(fullColMap);
            }
            // When present, this list object is the one getDataList appends to, so updateParams
            // already holds the new rows through it, and the put at the end stores it again.
            if (updateParams.containsKey("billResultList")) {
                List<Map<String, Object>> billResultList = (List<Map<String, Object>>) updateParams.get("billResultList");
                balServiceParam.setBillResultList(billResultList);
            }

            // Ids go into a set, so duplicate bills count once. Example with batchUpdateCount 2
            // and ids 1, 2, 3: the set reaches {1, 2}, getDataList runs and the set is cleared,
            // and {3} is handled after the loop.
            for (DynamicObject bill : bills) {
                billIds.add(DynamicObjectUtils.getPkValue(bill));
                if (billIds.size() == batchUpdateCount) {
                    logger.info("更新资金池余额 update billIds: {}", StringUtils.join(billIds.toArray(), ","));
                    getDataList(billIds, balServiceParam, results);
                    billIds.clear();
                }
            }

            // Sends the remainder that did not fill a whole batch.
            if (billIds.size() > 0) {
                logger.info("更新资金池余额 update billIds: {}", StringUtils.join(billIds.toArray(), ","));
                getDataList(billIds, balServiceParam, results);
            }

            // The remote update runs only if some rule produced rows. results is then replaced by
            // its reply, so failure entries added by getDataList are returned only when no rows
            // were collected.
            if (balServiceParam.getBillResultList().size() != 0) {
                updateParams.put("billResultList", balServiceParam.getBillResultList());
                results = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("occ",
                        "occba",
                        "Occba_UpdateAccountService",
                        "update",
                        new Object[]{bills, updateParams});

            }
        } finally {
            // Runs even when a remote call throws, so the elapsed time is logged before the
            // exception leaves update.
            long closeUpdateTime = System.currentTimeMillis();
            logger.info("更新资金池余额 update-- end 耗时 ： {} ms。", closeUpdateTime - beginUpdateTime);
        }
        return results;
    }

    /**
     * 在单据业务执行后，调用该函数，
     * 获取余额所需的单据的结算信息
     * 1、解析公式及过滤
     * 2、获取结算信息
     *
     * @param billIds           单据id
     * @param balServiceParam   服务参数
     * @param results           错误结果容器
     */
    private void getDataList(Set<Long> billIds,
                             BalanceServiceParam balServiceParam,
                             List<Map<String, Object>> results) {

        // Rows are appended to the shared billResultList held by balServiceParam, while failures
        // go into results; nothing is returned.
        String operateKey = balServiceParam.getOperateKey();
        List<Map<String, Object>> resultList = balServiceParam.getBillResultList();
        List<DynamicObject> balUpdateRuleColl = balServiceParam.getBalUpdateRuleColl();
        // No rules means no rows for any batch.
        if (balUpdateRuleColl.size() == 0) {
            return;
        }

        Map<Long, String> fullColMap = balServiceParam.getFullColMap();
        Map<String, List<DynamicObject>> flowRecordMap = balServiceParam.getFlowRecordMap();
        // All ids of the batch, joined for use as billno in failure entries and in logs.
        String strBillIds = StringUtils.join(billIds.toArray(), ",");

        for (DynamicObject balUpdateRule : balUpdateRuleColl) {

            try {
                long balUpdateRuleId = DynamicObjectUtils.getPkValue(balUpdateRule);
                String flowObjId = DynamicObjectUtils.getStrPkValue(balUpdateRule, "flowobj");
                String updateOpVal = DynamicObjectUtils.getString(balUpdateRule, "updateopval");
                // Both op lists are comma-separated operation keys taken from the rule.
                List<String> updateOps = Arrays.asList(updateOpVal.split(","));
                String rollbackOpVal = DynamicObjectUtils.getString(balUpdateRule, "rollbackopval");
                List<String> rollbackOps = Arrays.asList(rollbackOpVal.split(","));

                // 操作是删除的不需要计算
                if (StringUtils.equals(operateKey, "delete") || rollbackOps.contains("delete"))
                    continue;

                // 判断当前操作属于更新操作还是回滚操作
                boolean isUpdateOp = updateOps.contains(operateKey);
                // An operation named rollback always counts as a rollback. If the key appears in
                // both lists, update wins, because isRollback below is only the negation of
                // isUpdateOp.
                boolean isRollbackOp = rollbackOps.contains(operateKey) || StringUtils.equals("rollback", operateKey);
                if (!isUpdateOp && !isRollbackOp)
                    continue;

                // 是否回滚，不是更新就是回滚
                boolean isRollback = !isUpdateOp;

                //回滚时只处理任务流中有更新记录的单据
                Set<Long> updateBillIds = new HashSet<>(0);
                // The batch set is copied because the caller clears and reuses it, and each later
                // rule must start from the full batch; removing ids from it directly would drop
                // them for those rules.
                updateBillIds.addAll(billIds);
                if (isRollback) {
                    // Only flow records of this rule's flowobj are checked; with none, the rule is
                    // skipped for the whole batch.
                    List<DynamicObject> flowRecordColl = flowRecordMap.get(flowObjId);
                    if (flowRecordColl == null || flowRecordColl.size() == 0)
                        continue;
                    // A bill stays only if some record has it as sourcebillid with an operation
                    // among this rule's update ops. Example: batch {10, 11} with one record of
                    // sourcebillid 10 whose operation is in updateOps leaves {10}.
                    for (Long billId : billIds) {
                        boolean isUpdate = flowRecordColl.stream().anyMatch(x ->
                                DynamicObjectUtils.getLong(x, "sourcebillid") == billId.longValue()
                                        && updateOps.contains(DynamicObjectUtils.getString(x, "operation")));
                        if (!isUpdate) {
                            updateBillIds.remove(billId);
                        }
                    }
                }

                if (updateBillIds.size() == 0) continue;

                //取出资金池规则对应的字段清单
                String fullColKeyStr = fullColMap.get(balUpdateRuleId);
                // getBillData may return null; try-with-resources skips closing a null resource,
                // and otherwise closes the DataSet after its rows are copied into maps.
                try (DataSet billData = getBillData(balUpdateRule, updateBillIds, fullColKeyStr, isRollback)) {
                    if (billData != null && !billData.isEmpty()) {
                        List<Map<String, Object>> dataList = getDataList(billData, balUpdateRuleId);
                        resultList.addAll(dataList);
                    }
                }
            } catch (Exception ex) {
                // A failure in one rule is recorded for the whole batch, with billno holding every
                // id of the batch, and the loop goes on with the next rule.
                Map<String, Object> result = new HashMap<>(0);
                result.put("success", false);
                result.put("billno", strBillIds);
                result.put("message", ex.getMessage());
                result.put("messagetype", "fail");
                results.add(result);
                logger.error(String.format("更新资金池余额:%s update---getDataList catch error : %s", strBillIds, ex.getMessage()));
            }
        }
    }


    /**
     * 根据规则参数，获取需要计算的单据数据
     *
     * @param balUpdateRule 余额更新规则
     * @param billIds       单据ID（可以是多个）
     * @param fullColKeyStr 字段key
     * @param isRollback    是否回滚
     * @return 数据集合
     */
    private DataSet getBillData(DynamicObject balUpdateRule,
                                Set<Long> billIds,
                                String fullColKeyStr,
                                boolean isRollback) {

        // Without a field list for the rule there is nothing to select, so null is returned and
        // the caller adds no rows.
        if (StringUtils.isEmpty(fullColKeyStr)) {
            return null;
        }

        String strBillIds = StringUtils.join(billIds.toArray(), ",");
        // srcbill names the entity to query; its id value is used as the entity key.
        DynamicObject srcBill = DynamicObjectUtils.getDynamicObject(balUpdateRule, "srcbill");
        if (srcBill == null) {
            logger.info(String.format("更新资金余额:%s srcbill is null", strBillIds));
            return null;
        }
        String srcBillKey = srcBill.getString("id");
        logger.info(String.format("更新资金池余额:%s 获取源单标识 : %s", strBillIds, srcBillKey));

        // The balance object and the update type are checked and logged here but do not shape the
        // query.
        DynamicObject balObj = DynamicObjectUtils.getDynamicObject(balUpdateRule, "balobj");
        if (balObj == null) {
            logger.info("更新资金余额 balobj is null");
            return null;
        }
        String balObjKey = balObj.getString("id");
        logger.info(String.format("更新资金池余额 获取余额表标识 : %s", balObjKey));

        String updateType = DynamicObjectUtils.getString(balUpdateRule, "updatetype");
        logger.info(String.format("更新资金池余额 余额更新规则更新方向 : %s", updateType));

        QFilter[] qFilters;
        // Update queries apply the rule's data filter together with the id filter. Rollback uses
        // only the id filter, so bills chosen from flow records are read even if they no longer
        // match the formula.
        if (!isRollback) {
            String dataFilterFormula = DynamicObjectUtils.getString(balUpdateRule, "datafilterformula");
            QFilter dataFilter = filterStringToQFilter(srcBillKey, dataFilterFormula);

            QFilter billIdQFilter = new QFilter("id", "in", billIds);
            qFilters = new QFilter[]{billIdQFilter, dataFilter};
        } else {
            QFilter billIdQFilter = new QFilter("id", "in", billIds);
            qFilters = new QFilter[]{billIdQFilter};
        }

        logger.info(String.format("更新资金池余额:%s 查询字段 fullColKey：%s，数据过滤条件：%s", strBillIds, fullColKeyStr, Arrays.toString(qFilters)));
        // The algo key is the entity key with an algo_ prefix, the selected fields are the rule's
        // field list, and the empty last argument gives no ordering.
        return QueryServiceHelper.queryDataSet("algo_" + srcBillKey,
                srcBillKey,
                fullColKeyStr,
                qFilters,
                "");
    }

    /**
     * 将前端过滤条件字符串转为后端QFilter
     *
     * @param entityKey     表标识
     * @param filterString 前端String
     */
    private QFilter filterStringToQFilter(String entityKey, String filterString) {

        // An empty formula becomes 1=1, which matches every row, so the id filter alone decides.
        if (StringUtils.isEmpty(filterString)) {
            return QFilter.of("1=1");
        }
        // The formula is stored as the JSON of a CRCondition; its filter condition is built
        // against the entity's metadata into a QFilter.
        CRCondition condition = (CRCondition) SerializationUtils.fromJsonString(filterString, CRCondition.class);
        FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityKey), condition.getFilterCondition());
        UserService userService = new UserService();
        fb.setUserService(userService);
        fb.buildFilter(false);
        return fb.getQFilter();
    }


    /**
     * 获取单据数据数组
     *
     * @param data            单据数据集
     * @param balUpdateRuleId 余额规则id
     * @return 数据MAP集合的集合
     */
    private List<Map<String, Object>> getDataList(DataSet data,
                                                  long balUpdateRuleId) {

        // Overload taking a DataSet: each row becomes one map tagged with the rule id, and the row
        // metadata is read from the set on every row.
        List<Map<String, Object>> dataList = new ArrayList<>(0);
        for (Row row : data) {
            dataList.add(getDataRowMap(data.getRowMeta(), row, balUpdateRuleId));
        }
        return dataList;
    }


    /**
     * 获取数据行数据
     *
     * @param rowMeta         字段结构对象
     * @param row             行数据
     * @param balUpdateRuleId 余额规则id
     * @return Map
     */
    private static Map<String, Object> getDataRowMap(RowMeta rowMeta,
                                                     Row row,
                                                     long balUpdateRuleId) {

        // Null values of Long-typed fields become 0L and other nulls stay null; for example a null
        // Long field gives 0L while a null string field gives null.
        Map<String, Object> resultMap = new HashMap<>(0);
        List<String> fieldKeys = Arrays.asList(rowMeta.getFieldNames());
        try {
            for (String fieldKey : fieldKeys) {
                // 获取字段类型
                Field field = rowMeta.getField(fieldKey);
                if (field != null) {
                    Object value = row.get(fieldKey);
                    if (field.getDataType() == DataType.LongType && value == null) {
                        resultMap.put(fieldKey, 0L);
                    } else {
                        resultMap.put(fieldKey, value);
                    }
                }
            }
            // Added after the fields, so it overwrites a selected field of the same name. If an
            // exception occurs earlier, the map is returned as filled so far, without this key,
            // and the error is logged.
            resultMap.put("balupdateruleid", balUpdateRuleId);
        } catch (Exception ex) {
            logger.error("更新资金池余额 getDataRowMap，错误原因:" + ex.getMessage());
        }
        return resultMap;
    }

}
