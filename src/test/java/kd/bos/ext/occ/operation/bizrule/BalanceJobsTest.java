/*
 * Runs UpdateBalanceOpAction through OperateHost on the rows that Example.seed restores before
 * every test. It then checks the balances in occba_balance, the number of occba_flowrecord rows
 * and the flow record ids the action stores in the context's parameter map. Rules are changed with
 * SQL between seed and a run to reach each case. The last two tests check OptimizeParamsUtil's
 * settings and OLog's cached log switch.
 */
package kd.bos.ext.occ.operation.bizrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import example.Example;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.bizrule.OperateHost;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.exception.KDBizException;
import kd.bos.ext.occ.util.OptimizeParamsUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Balance rules of Example.seed: credit -amount for B2B bills (balance 100), rebate +amount from 30 (balance 0). */
public class BalanceJobsTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh context; all runs within one
     * test share it.
     */
    private final OperationContext context = new OperationContext();

    @Before
    public void seed() {
        Example.seed();
    }

    private DynamicObject[] run(String operationKey, Long... ids) {
        return OperateHost.execute(operationKey, Example.BILL, Arrays.asList(ids), new OperateOption(), context, new UpdateBalanceOpAction());
    }

    private static BigDecimal balance(String balObj) {
        return (BigDecimal) BusinessDataServiceHelper.load("occba_balance", "balance", new QFilter[]{new QFilter("balobj", "=", balObj)})[0].get("balance");
    }

    private static int flowRecords() {
        return BusinessDataServiceHelper.load("occba_flowrecord", "id", new QFilter[0]).length;
    }

    private Map<String, Set<Long>> stored(String flowObjId) {
        // The parameter map is keyed by flow object id, then by "flowrecordids" or
        // "rollbackflowrecordids"; the raw cast is needed because the same map also holds the
        // Boolean "rollback".
        return ((Map<String, Map<String, Set<Long>>>) (Map) context.getParameter()).get(flowObjId);
    }

    @Test
    public void auditUpdatesTheBalancesOfTheBillsThatPassEachRule() {
        DynamicObject[] bills = run("audit", 1L, 2L, 3L);
        assertNotNull(bills[0].get("amount"));
        // The returned bills carry only the rule's field list id,billno,amount, so channel is
        // absent.
        assertNull(bills[0].get("channel"));
        assertEquals(new BigDecimal("60.00"), balance("credit"));
        assertEquals(new BigDecimal("100.00"), balance("rebate"));
        // Only bill 1 is B2B, so one credit record; bills 1 (40) and 3 (60) reach 30, so two
        // rebate records.
        assertEquals(1, stored("flow_credit").get("flowrecordids").size());
        assertEquals(2, stored("flow_rebate").get("flowrecordids").size());
    }

    @Test
    public void billsComeFromTheOperateOptionWhenTheTransactionHandsNone() {
        OperateOption option = new OperateOption();
        option.setVariableValue("audit", SerializationUtils.serializeToBase64(
                BusinessDataServiceHelper.load(Example.BILL, "id,billno,amount", new QFilter[]{new QFilter("id", "=", 5L)})));
        OperateHost.execute("audit", Example.BILL, Collections.emptyList(), option, context, new UpdateBalanceOpAction());
        // Bill 5 is B2B with 20: 100 - 20 = 80.
        assertEquals(new BigDecimal("80.00"), balance("credit"));
    }

    @Test
    public void rollbackOperationsReverseOnlyBillsWithAnUpdateFlowRecord() {
        run("audit", 1L, 3L);
        // Bill 1 no longer matches the credit filter, yet unaudit still gives back its 40, so
        // reversal follows the flow record, not the current filter.
        DB.execute("UPDATE " + Example.BILL + " SET channel = 'B2C' WHERE id = 1");
        run("unaudit", 1L, 2L);
        assertEquals(new BigDecimal("100.00"), balance("credit"));
        // Rebate 100 less bill 1's 40; bill 2 was never updated, so it adds no reversal.
        assertEquals(new BigDecimal("60.00"), balance("rebate"));
        assertEquals(1, stored("flow_rebate").get("rollbackflowrecordids").size());

        run("rollback", 3L);
        // Bill 3's 60 is reversed, leaving 0.
        assertEquals(new BigDecimal("0.00"), balance("rebate"));
        int records = flowRecords();
        run("delete", 3L);
        // Bill 3 is already reversed, so delete writes no further flow record.
        assertEquals(records, flowRecords());
    }

    @Test
    public void storedRollbackIdsHoldNoZeroFromUpdateResults() {
        // Rule 12 now updates the same flow object on unaudit and has no reversal, so the unaudit
        // both reverses the credit rule and updates rule 12 under flow_credit.
        DB.execute("UPDATE occba_balrule SET flowobj = 'flow_credit', updateopval = 'unaudit', rollbackopval = 'none' WHERE id = 12");
        run("audit", 1L);
        run("unaudit", 1L);
        // One id each: the update half of the unaudit adds no 0 to the rollback ids.
        assertEquals(1, stored("flow_credit").get("rollbackflowrecordids").size());
        assertEquals(1, stored("flow_credit").get("flowrecordids").size());
    }

    @Test
    public void aFailingRuleStopsTheOperationNamingItsBatch() {
        DB.execute("UPDATE occba_balrule SET datafilterformula = ? WHERE id = 11", Example.filter("region", "=", "east"));
        // Takes rule 12 out of audit, so only the failing credit rule runs.
        DB.execute("UPDATE occba_balrule SET updateopval = 'save' WHERE id = 12");
        KDBizException e = assertThrows(KDBizException.class, () -> run("audit", 1L, 2L, 3L));
        // With a batch size of 2, bills 1 and 2 form the first batch, and the message begins with
        // their ids.
        assertTrue(e.getMessage(), e.getMessage().startsWith("1,2:Column \"REGION\" not found"));
        assertEquals(Boolean.FALSE, context.getParameter().get("rollback"));
        // Nothing is written when the first batch fails.
        assertEquals(0, flowRecords());
    }

    @Test
    public void aBalanceThatCannotCoverTheBillShowsTheResultFormAndWritesNothing() {
        // Bill 4 is B2B with 500, and 100 - 500 is below zero.
        KDInteractionException e = assertThrows(KDInteractionException.class, () -> run("audit", 4L));
        assertEquals("ocdbd_bal_opresult", e.getInteractionContext().getCustShowFormId());
        assertTrue(e.getInteractionContext().getCustShowParameter().get("msg").toString().contains("credit would fall below zero"));
        assertEquals(Boolean.FALSE, context.getParameter().get("rollback"));
        assertEquals(new BigDecimal("100.00"), balance("credit"));
        // The rebate update for bill 4 (500 is at least 30) is not written either.
        assertEquals(0, flowRecords());
    }

    @Test
    public void aLaterFailureUndoesTheUpdate() {
        // Bill 3 is B2C, so only rebate gains 60, with one flow record.
        run("audit", 3L);
        assertThrows(KDBizException.class, () -> OperateHost.execute("audit", Example.BILL, Collections.singletonList(1L),
                new OperateOption(), context, new UpdateBalanceOpAction(), new Example.FailingStep()));
        assertEquals(new BigDecimal("100.00"), balance("credit"));
        assertEquals(new BigDecimal("60.00"), balance("rebate"));
        // Bill 1's credit and rebate updates were undone with the transaction, so the count stays
        // at bill 3's one record.
        assertEquals(1, flowRecords());
    }

    @Test
    public void settingsComeFromTheRecordAndTheDefaultOnlyWithoutIt() {
        DB.execute("UPDATE ocdbd_optimize_params SET enablerecordsubscription = FALSE");
        assertFalse(OptimizeParamsUtil.IsEnableDeliveryRecordSubscriptions());
        // 2 comes from seed's UPDATE, not from the script.
        assertEquals(2, OptimizeParamsUtil.getBalanceBatchUpdateCount());
        DB.execute("DELETE FROM ocdbd_optimize_params");
        assertTrue(OptimizeParamsUtil.IsEnableDeliveryRecordSubscriptions());
        // With no row, both settings fall back to their defaults, true and 100.
        assertEquals(100, OptimizeParamsUtil.getBalanceBatchUpdateCount());
    }

    @Test
    public void infoLinesFollowTheSwitchAtMostOnceAMinuteAndErrorLinesAlwaysShow() throws Exception {
        java.lang.reflect.Field updateTime = OLog.class.getDeclaredField("_UpdateTime");
        updateTime.setAccessible(true);
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            OLog log = OLog.getLog(BalanceJobsTest.class);
            DB.execute("UPDATE ocdbd_optimize_params SET enablebalanceservicelog = FALSE");
            // Dating the last reload 61 seconds back makes the next info call reread the switch,
            // which is now off.
            updateTime.set(null, System.currentTimeMillis() - 61_000);
            log.info("hidden {}", 1);
            DB.execute("UPDATE ocdbd_optimize_params SET enablebalanceservicelog = TRUE");
            // Less than a minute has passed since the last reload, so the cached off still applies
            // and this line is dropped.
            log.info("within the minute {}", 2);
            // Error lines ignore the switch.
            log.error("error line");
            updateTime.set(null, System.currentTimeMillis() - 61_000);
            // Backdating again forces a reread, which now sees the switch on.
            log.info("shown {}", 3);
        } finally {
            System.setErr(err);
            // Clearing the time stops later tests from inheriting the backdated value.
            updateTime.set(null, null);
        }
        String printed = out.toString("UTF-8");
        assertFalse(printed.contains("hidden"));
        assertFalse(printed.contains("within the minute"));
        assertTrue(printed.contains("error line"));
        assertTrue(printed.contains("shown 3"));
    }
}
