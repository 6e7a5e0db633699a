// Stand-in of the host platform: a text in several languages (only zh_CN here).
package kd.bos.dataentity.entity;

public class LocaleString {
    private String zhCN;

    public void setLocaleValue_zh_CN(String value) {
        this.zhCN = value;
    }

    @Override
    public String toString() {
        return zhCN;
    }
}
