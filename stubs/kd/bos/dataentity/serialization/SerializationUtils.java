// Stand-in of the host platform: JSON through fastjson, Base64 through Java serialization.
package kd.bos.dataentity.serialization;

import java.io.Serializable;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static Object fromJsonString(String json, Class<?> type) {
        return JSON.parseObject(json, type);
    }

    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(org.apache.commons.lang3.SerializationUtils.serialize((Serializable) value));
    }

    public static Object deSerializeFromBase64(String base64) {
        return org.apache.commons.lang3.SerializationUtils.deserialize(Base64.getDecoder().decode(base64));
    }
}
