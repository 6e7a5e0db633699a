// The host's part: sets up the data, runs bill operations with UpdateBalanceOpAction attached, opens
// the portal forms and clicks their labels; it prints what a user would see.
package example;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.bizrule.OperateHost;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.occ.operation.bizrule.UpdateBalanceOpAction;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.message.api.MessageCenterService;
import occba.UpdateAccountService;

/**
 * main walks through the balance scenarios in order on one seeded database, so each run's printed
 * balances start from what the previous run left. The tests reuse seed, filter, form, openPortal,
 * LABELS and FailingStep.
 */
public class Example {
    /**
     * Used both as the bill table's name and as the entity column of the seeded balance rules, so
     * the rules apply to this table.
     */
    public static final String BILL = "demo_salebill";
    /**
     * The control keys of the exception data card; the card test expects its texts and opened
     * forms in this order.
     */
    public static final List<String> LABELS = Arrays.asList("saleorder_exnum", "mailno_exnum", "deloveryouttime_exnum", "stock_exnum");

    public static void main(String[] args) throws Exception {
        // Sends the simple logger's output to standard output, so log lines appear between the
        // printed results.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        seed();
        // Credit 100 loses bill 1's 40 (the only B2B bill) and becomes 60; rebate 0 gains bill 1's
        // 40 and bill 3's 60 and becomes 100, while bill 2's 25 is below 30.
        run("audit SO-001..SO-003 (credit rule: B2B only, rebate rule: amount >= 30)", "audit", Arrays.asList(1L, 2L, 3L), new OperateOption(), false);
        OperateOption handedOver = new OperateOption();
        // The bills go in as Java-serialized, Base64 text under a variable named after the
        // operation key; with no ids given, the host hands the action no bills, so it reads them
        // from here.
        handedOver.setVariableValue("audit", SerializationUtils.serializeToBase64(
                BusinessDataServiceHelper.load(BILL, "id,billno,amount", new QFilter[]{new QFilter("id", "=", 5L)})));
        // SO-005 is B2B with 20, so credit goes from 60 to 40; 20 is below 30, so rebate is
        // untouched.
        run("audit SO-005, handed over in the operate option", "audit", Collections.emptyList(), handedOver, false);
        // Bill 1 is reversed by its flow records, taking credit back to 80 and rebate to 60; bill
        // 2 had no update, so nothing is reversed for it.
        run("unaudit SO-001, SO-002", "unaudit", Arrays.asList(1L, 2L), new OperateOption(), false);
        // 80 minus 500 would go below zero, so the host shows the result form instead and no
        // balance or flow record is written.
        run("audit SO-004, more than the credit balance", "audit", Collections.singletonList(4L), new OperateOption(), false);
        // FailingStep runs after the balance update in the same transaction, so the printed
        // balances stay at 80 and 60.
        run("audit SO-001, a later step fails", "audit", Collections.singletonList(1L), new OperateOption(), true);
        // This change stays for the rest of main, since seed is not run again; the credit rule's
        // query now names a column the bill table lacks.
        DB.execute("UPDATE occba_balrule SET datafilterformula = ? WHERE id = 11", filter("region", "=", "east"));
        // The error message begins with the ids of the batch whose query failed, then the
        // database's message.
        run("audit SO-002, the credit rule's filter names a missing field", "audit", Collections.singletonList(2L), new OperateOption(), false);

        // ParameterService reads this property, so the portal takes its new-portal path.
        System.setProperty("kd.portal.new", "true");
        // The portal reads the user id as a number; "admin" further down makes that fail.
        RequestContext.get().setUserId("1001");
        System.out.println("\n== open the mall portal main page, new portal on, user 1001");
        IFormView portal = openPortal();
        System.out.println("page cache " + SessionManager.getCurrent().getPageCache("ocbmall" + portal.getPageId()));
        // The badge update arrives on another thread; poll waits up to 5 seconds and prints null
        // if none comes.
        System.out.println("badge update seen for user " + MessageCenterService.UPDATED.poll(5, TimeUnit.SECONDS));
        System.out.println("\n== open the exception data card and click each label");
        IFormView card = IFormView.open(form("oeoms_exceptiondatacard", "异常数据"));
        for (String key : LABELS) {
            Label label = (Label) card.getControl(key);
            System.out.println(key + " shows " + label.getText());
            // Clicking opens the label's list form, recorded in card.shown.
            label.click();
        }
        System.out.println("\n== no filter scheme 异常订单, click saleorder_exnum");
        // Removes every scheme, so the saleorder_exnum click finds no scheme named 异常订单.
        DB.execute("DELETE FROM T_BAS_FILTERSCHEME");
        // Taking the count before the click lets the difference show how many forms that one click
        // opened; it prints 0.
        int shown = card.shown.size();
        ((Label) card.getControl("saleorder_exnum")).click();
        System.out.println("forms opened: " + (card.shown.size() - shown));
        System.out.println("\n== open the mall portal main page, user admin");
        RequestContext.get().setUserId("admin");
        try {
            openPortal();
        } catch (NumberFormatException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    /** Deploys the settings and the occba tables; seeds bills, two rules, balances and a filter scheme. */
    public static void seed() {
        // The script creates ocdbd_optimize_params, read as settings by OptimizeParamsUtil.
        DB.execute("RUNSCRIPT FROM 'classpath:/ocdbd_optimize_params.sql'");
        // Small batches, so that batching shows with a few bills.
        DB.execute("UPDATE ocdbd_optimize_params SET balancebatchcount = 2");
        UpdateAccountService.deploy();
        // Dropping and recreating the table returns every seed to the same five bills, whatever
        // earlier runs changed.
        DB.execute("DROP TABLE IF EXISTS " + BILL);
        DB.execute("CREATE TABLE " + BILL + " (id BIGINT PRIMARY KEY, billno VARCHAR(20), channel VARCHAR(10), amount DECIMAL(19,2))");
        DB.execute("INSERT INTO " + BILL + " VALUES (1, 'SO-001', 'B2B', 40), (2, 'SO-002', 'B2C', 25),"
                + " (3, 'SO-003', 'B2C', 60), (4, 'SO-004', 'B2B', 500), (5, 'SO-005', 'B2B', 20)");
        DB.execute("DELETE FROM occba_balrule");
        DB.execute("DELETE FROM occba_flowrecord");
        DB.execute("DELETE FROM occba_balance");
        // Both rules update on audit and reverse on unaudit, and load bills with the fields id,
        // billno and amount; the fifth value is the sign applied to the bill amount.
        String insertRule = "INSERT INTO occba_balrule VALUES (?, ?, ?, ?, 'audit', 'unaudit', ?, ?, 'id,billno,amount')";
        DB.execute(insertRule, 11L, BILL, "credit", "flow_credit", "-", filter("channel", "=", "B2B"));
        DB.execute(insertRule, 12L, BILL, "rebate", "flow_rebate", "+", filter("amount", ">=", "30"));
        // Both tests and main start from credit 100 and rebate 0.
        DB.execute("INSERT INTO occba_balance VALUES ('credit', 100), ('rebate', 0)");
        DB.execute("DROP TABLE IF EXISTS T_BAS_FILTERSCHEME");
        DB.execute("CREATE TABLE T_BAS_FILTERSCHEME (FSCHEMEID VARCHAR(36), FFORMID VARCHAR(50), FSCHEMENAME VARCHAR(100))");
        DB.execute("INSERT INTO T_BAS_FILTERSCHEME VALUES ('1880000000000000001', 'oeoms_initorderinh', '异常订单')");
    }

    /**
     * Builds a one-row condition in the {"filterCondition": ...} form that CRCondition reads; the
     * arguments go in unescaped, so they must hold no double quote or backslash.
     */
    public static String filter(String field, String compare, String value) {
        return String.format("{\"filterCondition\":{\"filterRow\":[{\"field\":\"%s\",\"compare\":\"%s\",\"value\":\"%s\"}]}}", field, compare, value);
    }

    /** Runs the operation as the host would and prints its outcome, the balances and the flow records. */
    static void run(String title, String operationKey, List<Long> ids, OperateOption option, boolean laterStepFails) {
        System.out.println("\n== " + title);
        // A fresh context per run, so the printed flow record ids belong to this run only.
        OperationContext context = new OperationContext();
        AbstractOpBizRuleAction[] actions = laterStepFails
                ? new AbstractOpBizRuleAction[]{new UpdateBalanceOpAction(), new FailingStep()}
                : new AbstractOpBizRuleAction[]{new UpdateBalanceOpAction()};
        try {
            // Balances are printed afterwards whether the operation succeeded or not, which shows
            // that a failed run left them unchanged.
            OperateHost.execute(operationKey, BILL, ids, option, context, actions);
            System.out.println("stored flow record ids " + context.getParameter());
        } catch (KDInteractionException e) {
            System.out.println("shows form " + e.getInteractionContext().getCustShowFormId() + " " + e.getInteractionContext().getCustShowParameter());
        } catch (KDBizException e) {
            System.out.println("error: " + e.getMessage());
        }
        for (String table : new String[]{"occba_balance", "occba_flowrecord"}) {
            for (DynamicObject row : BusinessDataServiceHelper.load(table, "*", new QFilter[0])) {
                System.out.println("  " + row);
            }
        }
    }

    public static IFormView openPortal() throws Exception {
        return IFormView.open(form("ocbmall_portalmain", "商城门户"));
    }

    public static FormShowParameter form(String formId, String formName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setFormName(formName);
        return parameter;
    }

    /** A step of the operation after the balance update that fails, so the operation rolls back. */
    public static class FailingStep extends AbstractOpBizRuleAction {
        /**
         * Placed after UpdateBalanceOpAction in the actions array; its exception makes the host
         * roll back the whole transaction, including the balance update, and run then prints the
         * message.
         */
        @Override
        public void endOperationTransaction(EndOperationTransactionArgs e) {
            throw new KDBizException("a later step failed");
        }
    }
}
