/*
 * Holds the values for one bill under one balance update rule: the bill's id and number, the rule
 * and its dimension configuration, the flow records, the operation with its update and rollback
 * flags, and a list for result rows. It has only fields with plain getters and setters and no
 * logic. Unlike BalanceServiceParam, its fields start unset, so object getters return null and
 * billId returns 0 until set, and the class is not Serializable.
 */
package kd.bos.ext.occ.operation.bizrule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 说明：服务参数对象
 * 内容：接收前台处理单据数据，处理规则调用后台程序所需的参数
 */
class UpdateAccountParam {
    /**表标识*/
    private String entityKey;
    /**任务流程*/
    private String flowObjId;
    /**操作*/
    private String operateKey;
    /**操作名*/
    private String operateName;
    /**当前单据标识*/
    private long billId;
    /**当前单据编码*/
    private String billNo;
    /**当前计算的资金池规则*/
    private DynamicObject balUpdateRule;
    /**资金池维度配置*/
    private DynamicObject balDimConfig;
    /**返回结果数据集合*/
    private List<Map<String,Object>> dataResultList;
    /**单据对应的任务流记录*/
    private List<DynamicObject> flowRecords;
    /**是否属于更新操作*/
    private boolean isUpdateOp;
    /**是否属于回滚操作*/
    private boolean isRollbackOp;
    //更新改变方向
    private String updateType;
    /**余额表维度是否存在该字段*/
    private Map<Long,Map<String,Map<String,String>>> hasFieldMap;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getFlowObjId() {
        return flowObjId;
    }

    public void setFlowObjId(String flowObjId) {
        this.flowObjId = flowObjId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public DynamicObject getBalUpdateRule() {
        return balUpdateRule;
    }

    public void setBalUpdateRule(DynamicObject balUpdateRule) {
        this.balUpdateRule = balUpdateRule;
    }

    public DynamicObject getBalDimConfig() {
        return balDimConfig;
    }

    public void setBalDimConfig(DynamicObject balDimConfig) {
        this.balDimConfig = balDimConfig;
    }

    /**
     * Returns the stored list itself, so rows a caller adds change this object.
     */
    public List<Map<String, Object>> getDataResultList() {
        return dataResultList;
    }

    public void setDataResultList(List<Map<String, Object>> dataResultList) {
        this.dataResultList = dataResultList;
    }

    public List<DynamicObject> getFlowRecords() {
        return flowRecords;
    }

    public void setFlowRecords(List<DynamicObject> flowRecords) {
        this.flowRecords = flowRecords;
    }

    public Map<Long, Map<String, Map<String, String>>> getHasFieldMap() {
        return hasFieldMap;
    }

    /**
     * Same nested map type as in BalanceServiceParam, so the value can be passed across without
     * conversion.
     */
    public void setHasFieldMap(Map<Long, Map<String, Map<String, String>>> hasFieldMap) {
        this.hasFieldMap = hasFieldMap;
    }

    /**
     * Boolean accessors use a get prefix instead of is.
     */
    public boolean getIsUpdateOp() {
        return isUpdateOp;
    }

    /**
     * The two flags are independent here; nothing in this class stops both from being true,
     * whereas BalanceService.getDataList treats a key found in both op lists as an update.
     */
    public void setIsUpdateOp(boolean isUpdateOp) {
        this.isUpdateOp = isUpdateOp;
    }

    public boolean getIsRollbackOp() {
        return isRollbackOp;
    }

    public void setIsRollbackOp(boolean isRollbackOp) {
        this.isRollbackOp = isRollbackOp;
    }

    public String getUpdateType() {
        return updateType;
    }

    /**
     * Holds the rule's updatetype value as a string; BalanceService reads the same rule field but
     * only logs it.
     */
    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
