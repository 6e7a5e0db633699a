/*
 * Wraps the platform Log so info output can be switched on or off through an optimize parameter
 * that is read again at most once a minute, while error output is always written. getLog builds an
 * instance holding the class logger and the parameter key. Every info and log call asks isEnable,
 * which reloads the flag through loadEnable when it has not been loaded yet or is older than 60
 * seconds.
 */
package kd.bos.ext.occ.operation.bizrule;

import kd.bos.ext.occ.util.OptimizeParamsUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 说明：日志处理对象
 * 内容：日志打印是受参数配置控制的，包括即时生效
 */
class OLog {

    private final static String KEY_EnableBalanceServiceLog = "enablebalanceservicelog";

    private Log logger;
    private String paramKey;
    /**
     * Flag and timestamp are static, so every OLog instance shares one switch, loaded from the
     * paramKey of whichever instance triggers the reload; it starts enabled.
     */
    private static boolean _Enable = true;
    private static Long _UpdateTime = null;

    /**
     * 获取日志处理对象
     *
     * @param paramKey 控制日志开关的参数标识
     * @param clasz    对象对应的类
     */
    public static OLog getLog(String paramKey, Class clasz) {
        OLog olog = new OLog();
        olog.logger = LogFactory.getLog(clasz);
        olog.paramKey = paramKey;
        return olog;
    }

    /**
     * 获取日志处理对象
     *
     * @param clasz 对象对应的类
     */
    public static OLog getLog(Class clasz) {
        return getLog(KEY_EnableBalanceServiceLog,clasz);
    }

    private boolean isEnable() {
        long currentTime = System.currentTimeMillis();
        // Example: a load at t=0 is reused until more than 60000 ms have passed, so a call at
        // 60001 ms reloads.
        if (_UpdateTime == null || currentTime - _UpdateTime > 1000 * 60) {
            loadEnable(currentTime);
        }
        return _Enable;
    }

    private synchronized void loadEnable(long currentTime) {
        // The age is checked again under the lock, so a caller that waited on the same instance
        // does not reload once more.
        if (_UpdateTime == null || currentTime - _UpdateTime > 1000 * 60) {
            _UpdateTime = currentTime;
            _Enable = OptimizeParamsUtil.IsEnable(paramKey, true);
        }
    }

    /**信息记录打印*/
    public void log(String message) {
        if (!isEnable())
            return;
        logger.info(message);
    }


    /**信息记录打印*/
    public void log(String msg,Object arg) {
        if (!isEnable())
            return;
        logger.info(msg,arg);
    }


    /**信息记录打印*/
    public void log(String msg,Object arg1,Object arg2) {
        if (!isEnable())
            return;
        logger.info(msg,arg1,arg2);
    }

    /**信息记录打印*/
    public void log(String msg,Object... arguments) {
        if (!isEnable())
            return;
        logger.info(msg,arguments);
    }

    /**信息记录打印*/
    public void info(String message) {
        // The info overloads only forward to the matching log overload, so they follow the same
        // switch.
        log(message);
    }

    /**信息记录打印*/
    public void info(String msg,Object arg) {
        log(msg,arg);
    }

    /**信息记录打印*/
    public void info(String msg,Object arg1,Object arg2) {
        log(msg,arg1,arg2);
    }

    /**信息记录打印*/
    public void info(String msg,Object... arguments) {
        log(msg,arguments);
    }

    /**错误信息打印*/
    public void error(String msg) {
        //不受参数控制
        logger.error(msg);
    }

}
