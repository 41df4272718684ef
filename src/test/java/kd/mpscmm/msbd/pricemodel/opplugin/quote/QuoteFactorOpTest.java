package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuoteFactorOpTest {
    static final String QF = "plat_quotefactor", ONE = "0同一取价单据仅允许存在一条已审核且可用状态的数据";
    @BeforeEach void setUp() { Host.reset("1", 1L); }
    static DynamicObject factor(String bill, String... names) {
        DynamicObject f = BusinessDataServiceHelper.newDynamicObject(QF);
        f.set("quotebill", DataStore.get("bos_entityobject", bill));
        f.set("enable", "1");
        for (String n : names) f.getDynamicObjectCollection("entryentity").addNew().set("quotefactorname", n);
        return f;
    }
    static List<String> run(String op, DynamicObject... f) {
        var r = Host.invokeOperation(op, QF, f).getMessages();
        assertTrue(r.stream().allMatch(m -> m.getLevel() == ErrorLevel.Error));
        return r.stream().map(m -> m.getDataEntityIndex() + m.getMessage()).collect(Collectors.toList());
    }
    static String status(DynamicObject f) {
        return DataStore.get(QF, f.getPkValue()).getString("status");
    }
    /** A name repeated in one bill refused (blanks and other bills' names not counted); clean bills submit. */
    @Test void submitRepeatedName() {
        DynamicObject f = factor("sm_salorder", "a", "", "b", "", "a"), g = factor("sm_salepricelist", "a");
        assertEquals(List.of("0字段明细存在重复条目，请检查"), run("submit", f, g));
        f.getDynamicObjectCollection("entryentity").get(4).set("quotefactorname", "c");
        assertEquals(List.of(), run("submit", f, g));
        assertEquals("B", status(f));
    }
    /** One quote bill twice in a batch refused; a second enabled audited factor of a quote bill refused on audit. */
    @Test void oneAuditedFactorPerQuoteBill() {
        DynamicObject f = factor("sm_salorder"), g = factor("sm_salorder");
        assertEquals(List.of("0相同取价单据记录，请分别操作", "1相同取价单据记录，请分别操作"), run("save", f, g));
        assertEquals(List.of(), run("submit", f));
        assertEquals(List.of(), run("audit", f));
        assertEquals(List.of(), run("submit", g));
        assertEquals(List.of(ONE), run("audit", g));
        assertEquals("C", status(f));
        assertEquals("B", status(g));
    }
    /** An audited factor saved beside the enabled audited one is refused; the one itself passes; a disabled one does not count. */
    @Test void auditedOnSave() {
        DynamicObject f = factor("sm_salorder"), g = factor("sm_salorder");
        f.set("status", "C");
        DataStore.save(f);
        g.set("status", "C");
        assertEquals(List.of(ONE), run("save", g));
        f.set("enable", "0");
        assertEquals(List.of(), run("save", f));
        assertEquals(List.of(), run("save", g));
        assertEquals("C", status(g));
    }
}
