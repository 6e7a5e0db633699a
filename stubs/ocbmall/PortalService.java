// Stand-in of the ocbmall app's PortalService: where the mall home page is.
package ocbmall;

import kd.bos.form.FormShowParameter;

public class PortalService {
    public FormShowParameter getMallHomeFormShowParameter() {
        FormShowParameter home = new FormShowParameter();
        home.setFormId("ocbmall_home");
        home.setFormName("商城首页");
        return home;
    }
}
