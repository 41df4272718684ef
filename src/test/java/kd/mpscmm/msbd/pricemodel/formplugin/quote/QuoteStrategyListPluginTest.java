/*
 * Checks that opening the plat_quotestrategy list is refused with a licence message yet still
 * upgrades stored preconditions. strategy() saves a strategy with one entry row set from key/value
 * pairs and returns its key. stored() reads that entry's first row back from DataStore, so the
 * assertions see persisted values rather than the test's own objects.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuoteStrategyListPluginTest {
    static final String ST = "plat_quotestrategy";
    @BeforeEach void setUp() { Host.reset("1", 1L); }
    static Object strategy(String entry, String... kv) {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject(ST), r = s.getDynamicObjectCollection(entry).addNew();
        // Arguments are read as pairs: ("qu_precondition", "a") sets qu_precondition to "a"; an
        // odd count indexes past the end of the array.
        for (int i = 0; i < kv.length; i += 2) r.set(kv[i], kv[i + 1]);
        DataStore.save(s);
        return s.getPkValue();
    }
    static String stored(Object pk, String entry, String key) {
        return DataStore.get(ST, pk).getDynamicObjectCollection(entry).get(0).getString(key);
    }
    /** The list is refused by the licence check; old conditions are upgraded, upgraded ones left as they were. */
    @Test void openList() {
        Object a = strategy("entryentity", "qu_precondition", "a"), b = strategy("entryentity", "pricesourceprecon", "b"),
                c = strategy("conditionentryentity", "qs_precondition", "c"),
                d = strategy("entryentity", "qu_precondition", "old", "preconditionjson_tag", "new");
        FormView v = Host.openList(ST);
        assertTrue(v.isClosed());
        assertEquals("没有财务+供应链+制造分组中请联系管理员", v.getCancelMessage());
        // The upgrade copies a, b and c into their "_tag" fields, but d keeps its existing "new"
        // instead of getting "old", even though the list itself closed.
        assertEquals("a", stored(a, "entryentity", "preconditionjson_tag"));
        assertEquals("b", stored(b, "entryentity", "pricesourceprecon_tag"));
        assertEquals("c", stored(c, "conditionentryentity", "qs_precondition_tag"));
        assertEquals("new", stored(d, "entryentity", "preconditionjson_tag"));
    }
}
