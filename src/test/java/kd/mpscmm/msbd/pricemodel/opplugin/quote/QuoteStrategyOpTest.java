/*
 * Runs save and submit on plat_quotestrategy records and compares the error lists. row() appends
 * an entry row from key/value pairs, taking Object values so a row can point to a record. msgs()
 * fails on any message that is not an error and renders each one as its batch index plus its text.
 * saved() persists an empty record for rows to reference.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuoteStrategyOpTest {
    static final String ST = "plat_quotestrategy";
    @BeforeEach void setUp() { Host.reset("1", 1L); }
    static DynamicObject row(DynamicObject o, String entry, Object... kv) {
        DynamicObject r = o.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < kv.length; i += 2) r.set((String) kv[i], kv[i + 1]);
        return r;
    }
    static List<String> msgs(ValidateResultCollection r) {
        assertTrue(r.getMessages().stream().allMatch(m -> m.getLevel() == ErrorLevel.Error));
        return r.getMessages().stream().map(m -> m.getDataEntityIndex() + m.getMessage()).collect(Collectors.toList());
    }
    static String tooLong(String entry, int row, String what) {
        // The index is always 0: tooLong("方案排序", 2, "取价") is the message for the quote description
        // of the second scheme row.
        return "0“" + entry + "“分录中第" + row + "行的" + what + "前置条件设置长度超过指定长度，请修改条件。";
    }
    static DynamicObject saved(String entity) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        DataStore.save(o);
        return o;
    }
    /** Descriptions over 2000 characters refused by row, each entry counted from 1; 2000 pass and save. */
    @Test void save() {
        // 2000 characters is the largest length accepted; ok plus one character is refused.
        String ok = "x".repeat(2000), no = ok + "x";
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject(ST);
        row(s, "entryentity", "qu_preconditiondesc", ok, "pricesourceprecondesc", ok);
        DynamicObject r = row(s, "entryentity", "qu_preconditiondesc", no, "pricesourceprecondesc", no);
        DynamicObject c = row(s, "calentry", "calpreconditiondesc", no);
        // Rows count from 1 within each entry: entryentity row 2 gives two messages, calentry row
        // 1 gives one, and the valid entryentity row 1 gives none.
        assertEquals(List.of(tooLong("方案排序", 2, "取价"), tooLong("方案排序", 2, "价格来源单据"), tooLong("计算排序", 1, "计算策略")),
                msgs(Host.invokeOperation("save", ST, s)));
        r.set("qu_preconditiondesc", ok);
        // A null description passes as well.
        r.set("pricesourceprecondesc", null);
        c.set("calpreconditiondesc", ok);
        assertEquals(List.of(), msgs(Host.invokeOperation("save", ST, s)));
        assertEquals(ok, DataStore.get(ST, s.getPkValue()).getDynamicObjectCollection("calentry").get(0).getString("calpreconditiondesc"));
    }
    /** Scheme / calc rows need a termination (rows without one skipped); a strategy needs an ordering row of either entry. */
    @Test void submit() {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject(ST), empty = BusinessDataServiceHelper.newDynamicObject(ST);
        // A row without a scheme is skipped, so only row 2, which has a scheme, needs a
        // termination; empty, with no rows at all, gets the ordering message at index 1.
        row(s, "entryentity");
        DynamicObject r = row(s, "entryentity", "quotescheme", saved("plat_quotescheme"));
        DynamicObject c = row(s, "calentry", "calstrategy", saved("msbd_calculationstrategy"));
        assertEquals(List.of("0请录入“方案排序“分录”第2行：“取到价格终止“。", "0请录入“计算排序“分录”第1行：“取到价格终止“。", "1请录入“方案排序”或“计算排序”。"),
                msgs(Host.invokeOperation("submit", ST, s, empty)));
        r.set("terminationsigndesc", "取到价格");
        c.set("quotetermsigndesc", "取到价格");
        // A single blank calculation row satisfies the ordering rule and, having no strategy,
        // needs no termination.
        row(empty, "calentry");
        assertEquals(List.of(), msgs(Host.invokeOperation("submit", ST, s, empty)));
        assertEquals("B", DataStore.get(ST, s.getPkValue()).getString("status"));
    }
}
