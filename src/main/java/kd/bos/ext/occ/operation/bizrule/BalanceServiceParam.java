/*
 * Carries the values update gets from queryBillData, plus the entity key, operation and bills,
 * into BalanceService.getDataList. Collection fields start as empty instances, so getters return
 * an empty collection rather than null unless a setter is given null. The getters hand out the
 * stored objects themselves, so callers that change a returned collection change this param's
 * state; getDataList relies on this to add rows to billResultList.
 */
package kd.bos.ext.occ.operation.bizrule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 说明：后台服务参数对象
 * 内容：接收前台处理单据数据，处理规则调用后台余额更新或回滚程序所需的参数
 */
class BalanceServiceParam implements Serializable {

    /**表标识*/
    private String entityKey;
    /**执行操作标识*/
    private String operateKey;
    /**单据数据*/
    private DynamicObject[] bills = new DynamicObject[0];
    /**资金池规则*/
    private List<DynamicObject> balUpdateRuleColl = new ArrayList<>(0);
    /**资金池维度配置*/
    private List<DynamicObject> balDimConfigLst = new ArrayList<>(0);
    /**返回结果集合*/
    private List<Map<String,Object>> billResultList = new ArrayList<>(0);
    /**每个规则的全字段集合*/
    private Map<Long,String> fullColMap = new HashMap<>(0);
    /**任务流记录*/
    private Map<String,List<DynamicObject>> flowRecordMap = new HashMap<>(0);
    /**余额表维度是否存在该字段*/
    private Map<Long,Map<String,Map<String,String>>> hasFieldMap = new HashMap<>(0);
    /*其它参数*/
    private Map<String,Object> params = new HashMap<>();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public DynamicObject[] getBills() {
        return bills;
    }

    public void setBills(DynamicObject[] bills) {
        this.bills = bills;
    }

    /**
     * getDataList returns at once when this list is empty, so a param whose rules were never set
     * yields no rows.
     */
    public List<DynamicObject> getBalUpdateRuleColl() {
        return balUpdateRuleColl;
    }

    public void setBalUpdateRuleColl(List<DynamicObject> balUpdateRuleColl) {
        this.balUpdateRuleColl = balUpdateRuleColl;
    }

    public List<DynamicObject> getBalDimConfigLst() {
        return balDimConfigLst;
    }

    public void setBalDimConfigLst(List<DynamicObject> balDimConfigLst) {
        this.balDimConfigLst = balDimConfigLst;
    }

    /**
     * BalanceService.getDataList appends to the returned list in place, and update reads its size
     * afterwards to decide whether to call the remote update.
     */
    public List<Map<String, Object>> getBillResultList() {
        return billResultList;
    }

    /**
     * After this call the param shares the given list, so rows added later also show up in the
     * caller's copy, as with the list taken from the queryBillData reply.
     */
    public void setBillResultList(List<Map<String, Object>> billResultList) {
        this.billResultList = billResultList;
    }

    /**
     * Keyed by rule id; a missing entry gives a null field list, which makes getBillData return
     * null.
     */
    public Map<Long, String> getFullColMap() {
        return fullColMap;
    }

    public void setFullColMap(Map<Long, String> fullColMap) {
        this.fullColMap = fullColMap;
    }

    /**
     * Keyed by the rule's flowobj id string; a rollback keeps only the bills that appear in these
     * records.
     */
    public Map<String, List<DynamicObject>> getFlowRecordMap() {
        return flowRecordMap;
    }

    public void setFlowRecordMap(Map<String, List<DynamicObject>> flowRecordMap) {
        this.flowRecordMap = flowRecordMap;
    }

    public Map<Long, Map<String, Map<String, String>>> getHasFieldMap() {
        return hasFieldMap;
    }

    public void setHasFieldMap(Map<Long, Map<String, Map<String, String>>> hasFieldMap) {
        this.hasFieldMap = hasFieldMap;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
