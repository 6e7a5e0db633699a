/*
 * Portal card that shows four exception counts as clickable labels and, on click, opens a list in
 * a new main tab within the oeoms app. The counts come from methods that return fixed strings.
 * registerListener attaches this plugin to every label, beforeBindData writes the texts, and click
 * chooses the list to open from the clicked control's key. Only the sale-order branch looks up a
 * filter scheme in the database, and it opens nothing when no scheme id is found. The other
 * branches send an empty scheme id.
 */
package kd.bos.ext.occ.portal.plugin;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.OpenPageUtils;

import org.apache.commons.lang3.StringUtils;

public class ExceptionDataCardPlugin extends AbstractFormPlugin implements  ClickListener{
    
    private static Log logger = LogFactory.getLog(ExceptionDataCardPlugin.class);

    /**
     * These values must match the label control keys on the card form; each one is used both to
     * find the control and to route clicks.
     */
    private static final String SALEORDER_EXNUM = "saleorder_exnum";
    private static final String MAILNO_EXNUM = "mailno_exnum";
    private static final String DELIVERYOUTTIME_EXNUM = "deloveryouttime_exnum";
    private static final String STOCK_EXNUM = "stock_exnum";

    /**
     * Every label gets this plugin as its click listener, so all clicks arrive in click().
     */
    @Override
    public void registerListener(EventObject event){
        Label saleOrderLabel = (Label)this.getView().getControl(SALEORDER_EXNUM);

        saleOrderLabel.addClickListener(this);

        Label mailnoLabel = (Label)this.getView().getControl(MAILNO_EXNUM);

        mailnoLabel.addClickListener(this);


        Label deOutTimeLabel = (Label)this.getView().getControl(DELIVERYOUTTIME_EXNUM);

        deOutTimeLabel.addClickListener(this);

        Label stockLabel = (Label)this.getView().getControl(STOCK_EXNUM);

        stockLabel.addClickListener(this);


    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Label saleOrderLabel = (Label)this.getView().getControl(SALEORDER_EXNUM);

        saleOrderLabel.setText(saleOrderExnumCount());

        Label mailnoLabel = (Label)this.getView().getControl(MAILNO_EXNUM);

        mailnoLabel.setText(mailnoExnumCount());


        Label deOutTimeLabel = (Label)this.getView().getControl(DELIVERYOUTTIME_EXNUM);

        deOutTimeLabel.setText(deliveryOutTimeExnumCount());
        Label stockLabel = (Label)this.getView().getControl(STOCK_EXNUM);

        stockLabel.setText(stockExnumCount());

    }

    @Override
    public void click(EventObject event){
        super.click(event);
        Control control = (Control) event.getSource();
        String key = control.getKey();
        // These entries are common to all four branches; each branch adds its own "parameter"
        // before opening the page.
        Map<String, Object> map = new HashMap<>();
        map.put("openType", "MainNewTabPage");
        map.put("view",this.getView());
        map.put("parametertype", "ListShowParameter");
        if(StringUtils.equals(key,SALEORDER_EXNUM)) {
            LocaleString localeString = new LocaleString();
            localeString.setLocaleValue_zh_CN(ResManager.loadKDString("异常订单", "ExceptionDataCardPlugin_0", "bos-ext-occ"));
            map.put("menuname", localeString);
            map.put("appname",ResManager.loadKDString("异常订单", "ExceptionDataCardPlugin_0", "bos-ext-occ"));
            map.put("appmainnumber","oeoms_apphome");
            map.put("formnumber","oeoms_initorderinh");

            JSONObject parameter = new JSONObject();
            // The scheme is matched on the localized caption text, so the stored scheme name must
            // equal that text exactly for the current language.
            String schemeId = this.getSchemeId("oeoms_initorderinh",ResManager.loadKDString("异常订单", "ExceptionDataCardPlugin_0", "bos-ext-occ"));

            // If no scheme is found, the click does nothing.
            if (StringUtils.isBlank(schemeId)) {
                return;
            }
            parameter.put("filterSchemeId", schemeId);
            map.put("parameter", parameter);
            OpenPageUtils.openAppForCardCount("oeoms", "", map, this.getView());

        }else if(StringUtils.equals(key,MAILNO_EXNUM)){

            JSONObject parameter = new JSONObject();
            parameter.put("filterSchemeId", "");
            map.put("parameter", parameter);
            // Unlike the other branches, this one passes a fixed identifier as the second argument
            // instead of an empty string.
            OpenPageUtils.openAppForCardCount("oeoms", "1112852614280000512", map, this.getView());

        }else if(StringUtils.equals(key,DELIVERYOUTTIME_EXNUM)){
            JSONObject parameter = new JSONObject();

            parameter.put("filterSchemeId", "");
            map.put("parameter", parameter);
            OpenPageUtils.openAppForCardCount("oeoms", "", map, this.getView());

        }else if(StringUtils.equals(key,STOCK_EXNUM)){
            JSONObject parameter = new JSONObject();
            parameter.put("filterSchemeId", "");
            map.put("parameter", parameter);
            OpenPageUtils.openAppForCardCount("oeoms", "", map, this.getView());

        }
    }

    /**
     * Reads the scheme id for the given form and scheme name from the filter scheme table. The
     * handler keeps the id of the last row read, and TOP 1 limits that to one row. If no row
     * matches, or the read fails and is logged, the id is never set on the new FilterScheme.
     */
    private String getSchemeId(String formId,String schemeName){
        String sql = "SELECT TOP 1 FSCHEMEID FROM T_BAS_FILTERSCHEME WHERE FFORMID = ? AND FSCHEMENAME = ?";
        SqlParameter[] params = {
                new SqlParameter(":FFORMID", Types.VARCHAR, formId),
                new SqlParameter(":FSCHEMENAME", Types.VARCHAR, schemeName)};
        FilterScheme filterScheme = DB.query(DBRoute.basedata, sql, params, new ResultSetHandler<FilterScheme>(){

            @Override
            public FilterScheme handle(ResultSet rs) throws KDException{
                FilterScheme scheme = new FilterScheme();
                try {
                    while (rs.next()) {
                        scheme.setId(rs.getString(1));
                    }
                } catch (SQLException ex) {
                    logger.error(String.format("ExceptionDataCardPlugin excute sql error,formId:%s,schemeName:%s", formId, schemeName), ex);
                }
                return scheme;
            }});

        // A null query result becomes "", which the caller's isBlank check treats as "not found".
        return filterScheme == null?"":filterScheme.getId();
    }

    /**
     * The count texts are constants, so the labels always show 200, 10, 80 and 25.
     */
    private String saleOrderExnumCount(){
        return "200";
    }

    private String mailnoExnumCount(){
        return "10";
    }

    private String deliveryOutTimeExnumCount(){
        return "80";
    }

    private String stockExnumCount(){
        return "25";
    }
}
