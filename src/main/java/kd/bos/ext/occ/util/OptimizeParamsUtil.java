/*
 * Reads performance switches and a batch size from one cached parameter record, and falls back to
 * built-in defaults when that record cannot be loaded. Each getter loads the record through the
 * cache helper and reads a single field.
 */
package kd.bos.ext.occ.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OptimizeParamsUtil {

    /**
     * Fixed key of the one parameter record that every getter reads.
     */
    private static final long ParamPkValue = 1970365529106004992L;
    private static final String ParamsEntityId = "ocdbd_optimize_params";

    private static final String KEY_EnableBalanceServiceLog = "enablebalanceservicelog";
    private static final String KEY_EnableRecordSubscription = "enablerecordsubscription";
    private static final String KEY_BalanceBatchCount = "balancebatchcount";
    private static final int DefaultBalanceBatchCount = 100;


    public static boolean IsEnable(String key, Boolean defaultValue) {
        // 获取参数配置数据
        DynamicObject param = getParamsData();
        if (param == null) {
            // The default applies only when the record is absent. Once it loads, the stored flag
            // is returned and defaultValue is ignored.
            return defaultValue;
        }
        return param.getBoolean(key);
    }

    // 发货交货是否启用记录订阅
    public static boolean IsEnableDeliveryRecordSubscriptions() {
        return IsEnable(KEY_EnableRecordSubscription, true);
    }

    // 结余是否启用服务日志
    public static boolean IsEnableBalanceServiceLog() {
        return IsEnable(KEY_EnableBalanceServiceLog, true);
    }

    // 结余-批量更新条数
    public static int getBalanceBatchUpdateCount() {
        DynamicObject param = getParamsData();
        if (param == null) {
            return DefaultBalanceBatchCount;
        }
        // The stored count is returned as it is, even zero. The default of 100 covers only a
        // missing record.
        return param.getInt(KEY_BalanceBatchCount);
    }

    private static DynamicObject getParamsData() {
        return BusinessDataServiceHelper.loadSingleFromCache(ParamPkValue, ParamsEntityId);
    }
}
