/*
 * Reads DynamicObject values without throwing on missing data: a null object, a null value or an
 * absent reference yields "" or 0 instead. getPkValue and getLong both convert through toLong, and
 * getStrPkValue resolves the reference through getDynamicObject.
 */
package kd.bos.ext.occ.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 说明：DynamicObject 取值工具
 * 内容：空对象、空值按默认值返回（字符串为""，数值为0）
 */
public class DynamicObjectUtils {

    /** 对象主键，空对象或空主键为0 */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : toLong(obj.getPkValue());
    }

    /** 引用对象的主键字符串，未引用时为"" */
    public static String getStrPkValue(DynamicObject obj, String key) {
        DynamicObject ref = getDynamicObject(obj, key);
        return ref == null || ref.getPkValue() == null ? "" : ref.getPkValue().toString();
    }

    public static String getString(DynamicObject obj, String key) {
        Object value = obj == null ? null : obj.get(key);
        return value == null ? "" : value.toString();
    }

    public static long getLong(DynamicObject obj, String key) {
        return obj == null ? 0L : toLong(obj.get(key));
    }

    public static DynamicObject getDynamicObject(DynamicObject obj, String key) {
        Object value = obj == null ? null : obj.get(key);
        // A value of any other type, such as a plain id, also gives null.
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            // Decimals are truncated: 12.7 gives 12.
            return ((Number) value).longValue();
        }
        // A non-numeric string such as "abc" still throws NumberFormatException.
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }
}
