/*
 * Opens the mall portal main page and the exception data card through the view, control and
 * session classes, with Example.seed's data behind them. Each action a view performs is recorded
 * as text in view.shown, which the tests compare in order. The badge update arrives on another
 * thread, so it is read from MessageCenterService.UPDATED with a timeout.
 */
package kd.bos.ext.occ.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import example.Example;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.mvc.SessionManager;
import kd.bos.workflow.message.api.MessageCenterService;

public class PortalJobsTest {

    @Before
    public void seed() {
        Example.seed();
        RequestContext.get().setUserId("1001");
        System.setProperty("kd.portal.new", "true");
        // Clearing the queue keeps an earlier test's badge update from satisfying this test's
        // poll.
        MessageCenterService.UPDATED.clear();
    }

    @Test
    public void portalMainPageShowsTheMallHomeAndUpdatesTheBadge() throws Exception {
        IFormView view = Example.openPortal();
        assertEquals(FormShowParameter.toJsonString(view.getFormShowParameter()),
                SessionManager.getCurrent().getPageCache("ocbmall" + view.getPageId()).get("FormShowParameter"));
        // The new portal shows ocbmall_home, sets the caption, calls loadSetting, hides usericon
        // and shows taskandmsg, in that order.
        assertEquals(Arrays.asList("showForm {\"customParams\":{},\"formId\":\"ocbmall_home\",\"formName\":\"商城首页\"}",
                "setCaption [商城首页]", "callBack loadSetting", "setVisible false [usericon]", "setVisible true [taskandmsg]"), view.shown);
        // The session registers the page as a main page, mapped to its own page id.
        assertEquals(view.getPageId(), SessionManager.getCurrent().mainPageIds.get(view.getPageId()));
        // 1001 is the user id set in seed, read as a number.
        assertEquals(Long.valueOf(1001L), MessageCenterService.UPDATED.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void oldPortalKeepsTheUserIcon() throws Exception {
        System.setProperty("kd.portal.new", "false");
        IFormView view = Example.openPortal();
        assertFalse(view.shown.toString().contains("setVisible"));
        // Waits for this test's badge update, so it does not arrive during the next test.
        MessageCenterService.UPDATED.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void cardShowsItsCountsAndOpensTheListsWithTheirSchemes() throws Exception {
        IFormView card = IFormView.open(Example.form("oeoms_exceptiondatacard", "异常数据"));
        List<String> texts = new ArrayList<>();
        for (String key : Example.LABELS) {
            Label label = (Label) card.getControl(key);
            texts.add(label.getText());
            label.click();
        }
        // One text per label, in LABELS order.
        assertEquals(Arrays.asList("200", "10", "80", "25"), texts);
        // The last two labels both open form oeoms with an empty scheme id.
        String other = "showForm {\"customParams\":{\"openType\":\"MainNewTabPage\",\"filterSchemeId\":\"\"},\"formId\":\"oeoms\"}";
        assertEquals(Arrays.asList(
                "showForm {\"customParams\":{\"openType\":\"MainNewTabPage\",\"filterSchemeId\":\"1880000000000000001\"},\"formId\":\"oeoms_initorderinh\"}",
                "showForm {\"customParams\":{\"openType\":\"MainNewTabPage\",\"filterSchemeId\":\"\"},\"formId\":\"1112852614280000512\"}",
                other, other), card.shown);
    }

    @Test
    public void noSchemeOfThatNameOpensNothing() throws Exception {
        // Renames the only scheme, so none is named 异常订单 and the click shows nothing.
        DB.execute("UPDATE T_BAS_FILTERSCHEME SET FSCHEMENAME = '全部订单'");
        IFormView card = IFormView.open(Example.form("oeoms_exceptiondatacard", "异常数据"));
        ((Label) card.getControl("saleorder_exnum")).click();
        assertTrue(card.shown.isEmpty());
    }
}
