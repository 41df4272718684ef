/*
 * Runs submit and unaudit on plat_quotescheme records through Host.invokeOperation and compares
 * the rendered message lists. scheme() makes a scheme priced from sm_salepricelist for a given
 * quote bill. cond() and res() append a condition row or a result row and return the scheme, so in
 * nested calls the innermost call adds the first row. run() prefixes each message with its
 * record's index in the batch, so "0 ..." belongs to the first record passed.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuoteSchemeOpTest {
    /**
     * Carries the index 0 of the first record; the tableless test reuses it for record 2 by
     * swapping the leading character.
     */
    private static final String C1 = "0 Error: 取价条件映射分录存在“价格来源字段”和“取价单据字段”类型不匹配。";
    private static final String S = "Error: 取价条件映射分录的比较符为“选配映射”时，价格来源字段请选择“特征定义”字段或字符型字段。";

    @BeforeEach
    void setUp() {
        Host.reset("1", 1L);
    }

    /** Mismatched types, scheme-group price on a non-numeric or unknown field, result row without quote field. */
    @Test
    void submitChecksTypesAndResultRows() {
        // Rows built: a condition of qty against price (C1); result rows of price from qty (type
        // mismatch), remark as group price (non-numeric), nofield as group price (unknown), and
        // price with no quote field and no group flag (row 4). Only row 4 is reported for its
        // blank quote field, so group-price rows may leave that field empty.
        DynamicObject s = res(res(res(res(cond(scheme("sm_salorder"), "billentry.qty", "billentry.price", "="),
                "billentry.price", "billentry.qty", false), "billentry.remark", "", true),
                "billentry.nofield", "", true), "billentry.price", "", false);
        String g = "0 Error: 请选择数值类型的“价格来源字段”配置为”作为方案组价格“。";
        assertEquals(List.of(C1, "0 Error: 取价结果映射分录存在“价格来源字段”和“取价单据字段”类型不匹配。", g, g,
                "0 Error: 请填写“取价结果映射分录”第4行：“取价单据字段”。"), submit(s));
        // Same fields on both sides plus a group-price row without a quote field: nothing is
        // reported, and the stored status becomes "B".
        DynamicObject ok = res(res(cond(scheme("sm_salorder"), "billentry.material", "billentry.material", "="),
                "billentry.price", "billentry.price", false), "billentry.price", "", true);
        assertEquals(List.of(), submit(ok));
        assertEquals("B", DataStore.get("plat_quotescheme", ok.getPkValue()).getString("status"));
    }

    /** Each condition row without a price source field is named by row. */
    @Test
    void submitNeedsConditionSourceFields() {
        // Row 3 is blank on both sides, yet like row 2 only its price source field is reported;
        // the filled row 1 gives no message.
        DynamicObject s = cond(cond(cond(scheme("sm_salorder"), "billentry.material", "billentry.material", "="),
                "", "billentry.price", "="), "", "", "=");
        assertEquals(List.of("0 Error: 请填写“取价条件映射分录”第2行：“价格来源字段”。",
                "0 Error: 请填写“取价条件映射分录”第3行：“价格来源字段”。"), submit(s));
    }

    /** Configured rows need a configured-code quote field and a feature or text source field; numeric results. */
    @Test
    void submitChecksConfiguredRows() {
        // Record 0: the remark-to-material configured row breaks the configured-code rule, and the
        // remark result row breaks the numeric-result rule. Record 1 maps a material source to the
        // configured code, which is neither a feature nor a text field, so it gets S.
        DynamicObject s0 = res(res(cond(cond(scheme("sm_salorder"), "billentry.feature", "billentry.configuredcode", "configured"),
                "billentry.remark", "billentry.material", "configured"), "billentry.remark", "billentry.remark", false),
                "billentry.price", "billentry.price", false);
        DynamicObject s1 = cond(scheme("sm_salorder"), "billentry.material", "billentry.configuredcode", "configured");
        assertEquals(List.of("0 Error: 取价条件映射分录的比较符为“选配映射”时，取价单据字段请选择“配置号”字段。",
                "0 Error: 选配映射的取价方案只支持数值类型的“价格来源字段”作为取价结果。", "1 " + S), submit(s0, s1));
    }

    /** A text field of a feature definition is refused, and only the first configured row with a fault is named. */
    @Test
    void configuredCheckStopsAtFirstFaultyRow() {
        // Both configured rows are faulty, yet only S for the first one is returned.
        DynamicObject s = cond(cond(scheme("sm_salorder"), "billentry.feature.name", "billentry.configuredcode", "configured"),
                "billentry.qty", "billentry.price", "configured");
        assertEquals(List.of("0 " + S), submit(s));
    }

    /** A quote bill without a table and a configured row are left out of the type check. */
    @Test
    void typeCheckSkipsTablelessBillAndConfiguredRow() {
        // noTable and configured draw no type message; equal has the same fields as configured but
        // the "=" match flag, so it gets the mismatch at index 2.
        DynamicObject noTable = res(cond(scheme("sm_salquote"), "billentry.qty", "price", "="), "billentry.qty", "price", false);
        DynamicObject configured = cond(scheme("sm_salorder"), "billentry.remark", "billentry.configuredcode", "configured");
        DynamicObject equal = cond(scheme("sm_salorder"), "billentry.remark", "billentry.configuredcode", "=");
        assertEquals(List.of("2" + C1.substring(1)), submit(noTable, configured, equal));
    }

    /** Unaudit names each referencing bill type once, as a warning, or as an error after an earlier error. */
    @Test
    void unauditNamesReferencingBillTypes() {
        DynamicObject s = scheme("sm_salorder");
        // Saving status "C" directly makes the scheme count as audited without running audit.
        s.set("status", "C");
        DataStore.save(s);
        DynamicObject q = DataStore.get("plat_quotescheme", s.getPkValue());
        // Two strategies reference the scheme, yet the warning names 取价策略 only once.
        for (int i = 0; i < 2; i++) {
            DynamicObject st = BusinessDataServiceHelper.newDynamicObject("plat_quotestrategy");
            st.getDynamicObjectCollection("entryentity").addNew().set("quotescheme", q);
            DataStore.save(st);
        }
        DynamicObject ref = BusinessDataServiceHelper.newDynamicObject("op_schemeref");
        ref.set("quotescheme", q);
        DataStore.save(ref);
        assertEquals(List.of("0 Warning: 该取价方案已被[取价策略]引用，是否继续修改？", "0 Warning: 该取价方案已被[方案引用单]引用，是否继续修改？"),
                run("unaudit", q));
        List<String> again = run("unaudit", q);
        // The first message of the second run is left unchecked; the two reference messages follow
        // it as errors.
        assertEquals(List.of("0 Error: 该取价方案已被[取价策略]引用。", "0 Error: 该取价方案已被[方案引用单]引用。"), again.subList(1, 3));
        assertEquals(3, again.size());
    }

    private static DynamicObject scheme(String quote) {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject("plat_quotescheme");
        s.set("pricesourceentity", DataStore.get("bos_entityobject", "sm_salepricelist"));
        s.set("quoteentity", DataStore.get("bos_entityobject", quote));
        return s;
    }

    private static DynamicObject cond(DynamicObject s, String src, String quote, String flag) {
        DynamicObject r = s.getDynamicObjectCollection("entryentity").addNew();
        r.set("sourcesign", src);
        r.set("quotesign", quote);
        r.set("matchflag", flag);
        return s;
    }

    private static DynamicObject res(DynamicObject s, String src, String quote, boolean group) {
        DynamicObject r = s.getDynamicObjectCollection("entryresult").addNew();
        r.set("sourcesignr", src);
        r.set("quotesignr", quote);
        r.set("schemegroupprice", group);
        return s;
    }

    private static List<String> submit(DynamicObject... s) {
        return run("submit", s);
    }

    private static List<String> run(String op, DynamicObject... s) {
        return Host.invokeOperation(op, "plat_quotescheme", s).getMessages().stream()
                .map(m -> m.getDataEntityIndex() + " " + m).collect(Collectors.toList());
    }
}
