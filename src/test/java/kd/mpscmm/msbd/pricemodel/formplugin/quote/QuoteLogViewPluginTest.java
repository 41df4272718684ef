/*
 * Exercises the quote log report form through a test host: each test saves entities with `save`,
 * opens the report either plainly or from a bill via `fromBill`, then drives field changes,
 * pickers, queries and row clicks on the returned view. Most behaviours get a main test and a
 * `...Branches` test for the edge cases. Tips pile up on `v.tips` for the life of a view, so tests
 * assert them as an ordered list of every refusal so far. Permissions are set per test through
 * `PermissionServiceHelper`, and the expected fallbacks assume login org 1.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class QuoteLogViewPluginTest {
    /**
     * RPT is the report form id. ORG is the tip expected whenever a check needs a pricing org and
     * none is set: a bill-type or material picker, or a query.
     */
    private static final String RPT = "plat_quotelogrpt", ORG = "请选择取价组织。";

    @BeforeEach
    void setUp() {
        // Resets the host before each test. The plain-open assertions expect org 1 to be the login
        // org.
        Host.reset("1", 1L);
        // Saves orgs with ids 1, 2 and 3 and numbers O1 to O3. f7ListsBranches expects exactly
        // these three keys when every org is allowed.
        for (long i = 1; i <= 3; i++) {
            save("bos_org", "id", i, "number", "O" + i);
        }
    }

    /**
     * `kv` holds alternating field names and values. For example, ("number", "M1", "createorg",
     * org) sets two fields. An odd-length array throws at kv[i + 1]. The result is the primary key
     * the store assigned, unboxed from Long, so a null key would throw NullPointerException.
     */
    private static long save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        DataStore.save(o);
        return (Long) o.getPkValue();
    }

    /**
     * Saves a quote scheme for a bill type. f7Lists shows that only status "C" with enable "1"
     * makes a type listable, while "B" or enable "0" leaves it out.
     */
    private static long scheme(String type, String status, String enable) {
        return save("plat_quotescheme", "quoteentity", DataStore.get("bos_entityobject", type), "status", status, "enable", enable);
    }

    /**
     * Mimics opening the report from a bill: the bill id and bill type travel as report filter
     * items, and the report form is opened with that query param.
     */
    private static FormView fromBill(long id, String type) {
        ReportQueryParam q = new ReportQueryParam();
        q.getFilter().addFilterItem("quotebillidfield", id);
        q.getFilter().addFilterItem("quotebillfield", DataStore.get("bos_entityobject", type));
        FormShowParameter p = Host.showParameter(RPT);
        ((ReportShowParameter) p).setReportQueryParam(q);
        return Host.openForm(p);
    }

    /**
     * Converts a field's value into the store's string key, so an org reference can be compared
     * with "1".
     */
    private static String pk(FormView v, String key) {
        return DataStore.key(v.getModel().getValue(key));
    }

    private static List<String> keys(List<DynamicObject> rows) {
        return rows.stream().map(r -> DataStore.key(r.getPkValue())).collect(toList());
    }

    /**
     * Reads a multi-select bill-type collection as the ids in "fbasedataid_id", sorted so the
     * picking order does not matter. Picking sm_salorder then conm_salcontract gives
     * [conm_salcontract, sm_salorder].
     */
    private static List<String> types(FormView v, String key) {
        return ((DynamicObjectCollection) v.getModel().getValue(key)).stream().map(r -> r.getString("fbasedataid_id")).sorted().collect(toList());
    }

    /**
     * Builds one {"id": n} row per log id in the shape `query` takes. rows() with no ids is an
     * empty result.
     */
    private static List<Map<String, Object>> rows(long... ids) {
        return Arrays.stream(ids).mapToObj(i -> Map.<String, Object>of("id", i)).collect(toList());
    }

    /**
     * Builds the tip expected for a bill type without an audited, enabled scheme. The bill's
     * display name appears twice in it.
     */
    private static String notSupported(String name) {
        return "不支持" + name + "取价日志查询或者当前取价组织从未发生过" + name + "取价。";
    }

    /**
     * Opens plainly, so the org defaults to login org 1, and picks sm_salorder, which needs no
     * scheme. With these settings the query checks pass, as queryCheck and logDetails show.
     */
    private static FormView queryable() {
        FormView v = Host.openForm(RPT);
        v.getModel().setValue("quotebillfield", "sm_salorder");
        return v;
    }

    /** Opened from a saved bill: its number and date filled, filter panel swapped for read-only display fields. */
    @Test
    void opensFromBill() {
        Date d = Date.valueOf("2024-03-10");
        // The bill has a bizdate, and both the start and end dates are expected to take it.
        FormView v = fromBill(save("sm_salorder", "billno", "SO-1", "bizdate", d), "sm_salorder");
        IDataModel m = v.getModel();
        assertEquals("SO-1", m.getValue("quotebillnofield"));
        // The x-suffixed fields are read-only copies shown in place of the filter panel.
        assertEquals("SO-1", m.getValue("quotebillnofieldx"));
        assertEquals(d, m.getValue("quotedatefield_startdate"));
        assertEquals(d, m.getValue("quotedatefield_enddatex"));
        assertEquals(List.of("sm_salorder"), types(v, "quotebillfieldx"));
        assertFalse(v.isVisible("reportfilterap"));
        assertTrue(v.isVisible("displayfield"));
        assertFalse(v.isEnabled("displayfield"));
        // The log details panel stays hidden until a query returns a row.
        assertFalse(v.isVisible("logdetails_flex"));
    }

    /** A bill type without bizdate gives its createtime; a missing bill or id 0 falls back to the plain open. */
    @Test
    void opensFromBillBranches() {
        Date d = Date.valueOf("2024-01-05");
        // sm_salquote is saved with only createtime, and that date becomes the end date.
        FormView v = fromBill(save("sm_salquote", "billno", "SQ-1", "createtime", d), "sm_salquote");
        assertEquals("SQ-1", v.getModel().getValue("quotebillnofield"));
        assertEquals(d, v.getModel().getValue("quotedatefield_enddate"));
        // Id 0 and an id with no saved bill both fall back to the plain open: org 1, today as the
        // end date, and the filter panel shown.
        for (long id : new long[] {0L, 999L}) {
            v = fromBill(id, "sm_salorder");
            assertNull(v.getModel().getValue("quotebillnofield"));
            assertEquals("1", pk(v, "quoteorgfield"));
            assertEquals(TimeServiceHelper.today(), v.getModel().getValue("quotedatefield_enddate"));
            assertTrue(v.isVisible("reportfilterap"));
            assertFalse(v.isVisible("displayfield"));
        }
    }

    /** Opened plainly: the first permitted org when the login org is not permitted, the login org with all orgs; a week back to today. */
    @Test
    void opensPlainly() {
        // Login org 1 is not in the permitted list, so the first entry, 3, is expected. The list
        // order matters, not the numeric order.
        PermissionServiceHelper.setPermOrgs(1L, List.of(3L, 2L));
        FormView v = Host.openForm(RPT);
        assertEquals("3", pk(v, "quoteorgfield"));
        // The plain open starts the date range seven days before today.
        assertEquals(Date.valueOf(LocalDate.now().minusDays(7)), v.getModel().getValue("quotedatefield_startdate"));
        assertEquals(TimeServiceHelper.today(), v.getModel().getValue("quotedatefield_enddate"));
        assertFalse(v.isVisible("displayfield"));
        // After clear, the login org 1 is chosen again.
        PermissionServiceHelper.clear();
        assertEquals("1", pk(Host.openForm(RPT), "quoteorgfield"));
    }

    /** A permitted login org is preferred; no permitted org leaves the org empty. */
    @Test
    void opensPlainlyBranches() {
        // Login org 1 is permitted although it is listed second, so it wins over 2.
        PermissionServiceHelper.setPermOrgs(1L, List.of(2L, 1L));
        assertEquals("1", pk(Host.openForm(RPT), "quoteorgfield"));
        // An empty permitted list leaves the org unset rather than falling back to the login org.
        PermissionServiceHelper.setPermOrgs(1L, List.of());
        assertNull(Host.openForm(RPT).getModel().getValue("quoteorgfield"));
    }

    /** F7 lists: permitted orgs, bill types of audited enabled schemes, the org's materials. */
    @Test
    void f7Lists() {
        PermissionServiceHelper.setPermOrgs(1L, List.of(1L, 2L));
        // Of these three schemes only the audited, enabled sm_salorder one is listable.
        scheme("sm_salorder", "C", "1");
        scheme("conm_salcontract", "B", "1");
        scheme("sm_salepricelist", "C", "0");
        // Materials are filtered by createorg, so only M1, created by current org 1, is offered.
        long m = save("bd_material", "number", "M1", "createorg", DataStore.get("bos_org", 1L));
        save("bd_material", "number", "M2", "createorg", DataStore.get("bos_org", 2L));
        FormView v = Host.openForm(RPT);
        assertEquals(List.of("1", "2"), keys(v.pickF7("quoteorgfield")));
        assertEquals(List.of("sm_salorder"), keys(v.pickF7("quotebillfield")));
        assertEquals(List.of(DataStore.key(m)), keys(v.pickF7("materialfield")));
    }

    /** All orgs listed with all-org permission, none without permitted orgs; bill type and material need an org. */
    @Test
    void f7ListsBranches() {
        // With no permission setup after the reset, all three orgs are listed.
        assertEquals(List.of("1", "2", "3"), keys(Host.openForm(RPT).pickF7("quoteorgfield")));
        PermissionServiceHelper.setPermOrgs(1L, List.of());
        FormView v = Host.openForm(RPT);
        assertEquals(List.of(), v.pickF7("quoteorgfield"));
        // Without an org, both pickers return null instead of opening, and each adds one ORG tip,
        // which gives the two tips checked below.
        assertNull(v.pickF7("quotebillfield"));
        assertNull(v.pickF7("materialfield"));
        assertEquals(List.of(ORG, ORG), v.tips);
    }

    /** Bill types picked; an unsupported one refused, the old value kept; an org change clears bill types, material and bill number. */
    @Test
    void billTypesAndOrgChange() {
        scheme("sm_salorder", "C", "1");
        scheme("conm_salcontract", "C", "1");
        FormView v = Host.openForm(RPT);
        IDataModel m = v.getModel();
        v.pickF7("quotebillfield", "sm_salorder", "conm_salcontract");
        assertEquals(List.of("conm_salcontract", "sm_salorder"), types(v, "quotebillfield"));
        // The new value includes sm_salepricelist, which has no scheme. The whole change is
        // refused with one tip and the previous two types are restored, not just the bad entry
        // dropped.
        m.setValue("quotebillfield", new Object[] {"sm_salorder", "sm_salepricelist"});
        assertEquals(List.of(notSupported("销售价目表")), v.tips);
        assertEquals(List.of("conm_salcontract", "sm_salorder"), types(v, "quotebillfield"));
        m.setValue("materialfield", save("bd_material", "number", "M1"));
        m.setValue("quotebillnofield", "SO-1");
        // Changing the org from 1 to 2 clears the bill types, the material and the bill number.
        m.setValue("quoteorgfield", 2L);
        assertEquals(List.of(), types(v, "quotebillfield"));
        assertNull(m.getValue("materialfield"));
        assertNull(m.getValue("quotebillnofield"));
    }

    /** Listed types need no scheme, others an audited and enabled one; a first or same org keeps, a cleared org clears. */
    @Test
    void billTypesAndOrgChangeBranches() {
        // The contract scheme is not audited and the price list scheme is disabled, so both types
        // are refused. sm_salorder needs no scheme at all.
        scheme("conm_salcontract", "B", "1");
        scheme("sm_salepricelist", "C", "0");
        // No permitted org, so the form opens with the org empty.
        PermissionServiceHelper.setPermOrgs(1L, List.of());
        FormView v = Host.openForm(RPT);
        IDataModel m = v.getModel();
        m.setValue("quotebillfield", "sm_salorder");
        m.setValue("quotebillfield", "conm_salcontract");
        m.setValue("quotebillfield", "sm_salepricelist");
        assertEquals(List.of(notSupported("销售合同"), notSupported("销售价目表")), v.tips);
        assertEquals(List.of("sm_salorder"), types(v, "quotebillfield"));
        m.setValue("quotebillnofield", "SO-1");
        // Setting the org from empty, then setting the same org again, keeps the bill number. Only
        // clearing it, below, wipes the number.
        m.setValue("quoteorgfield", 1L);
        m.setValue("quoteorgfield", 1L);
        assertEquals("SO-1", m.getValue("quotebillnofield"));
        assertEquals(List.of("sm_salorder"), types(v, "quotebillfield"));
        m.setValue("quoteorgfield", null);
        assertNull(m.getValue("quotebillnofield"));
    }

    /** The query is refused without an org and passes with org, bill type and dates. */
    @Test
    void queryCheck() {
        PermissionServiceHelper.setPermOrgs(1L, List.of());
        FormView v = queryable();
        // Refused for the missing org only, because `queryable` already set the bill type and
        // dates.
        assertFalse(v.query(rows()));
        assertEquals(List.of(ORG), v.tips);
        v.getModel().setValue("quoteorgfield", 1L);
        assertTrue(v.query(rows()));
        // The passing query adds no tip, so the count stays at 1.
        assertEquals(1, v.tips.size());
    }

    /** The other refusals: no bill type, a table-less type with others, start times reversed, no scheme, no date range. */
    @Test
    void queryCheckBranches() {
        // The scheme makes sm_salquote queryable alone. It is removed later to produce the
        // unsupported-bill tip.
        long s = scheme("sm_salquote", "C", "1");
        FormView v = Host.openForm(RPT);
        IDataModel m = v.getModel();
        // No bill type is picked yet, which gives the first tip.
        assertFalse(v.query(rows()));
        // sm_salquote together with another type is refused. Alone, it passes.
        m.setValue("quotebillfield", new Object[] {"sm_salorder", "sm_salquote"});
        assertFalse(v.query(rows()));
        m.setValue("quotebillfield", "sm_salquote");
        assertTrue(v.query(rows()));
        m.setValue("quotestarttimefield_start", Date.valueOf("2024-03-02"));
        m.setValue("quotestarttimefield_end", Date.valueOf("2024-03-01"));
        // A start-time range whose start is after its end is refused. Clearing the end, below,
        // passes again, so the check needs both ends set.
        assertFalse(v.query(rows()));
        m.setValue("quotestarttimefield_end", null);
        assertTrue(v.query(rows()));
        DataStore.delete("plat_quotescheme", s);
        assertFalse(v.query(rows()));
        m.setValue("quotedatefield_startdate", null);
        // Clearing the start date is refused with the date-range tip.
        assertFalse(v.query(rows()));
        // One tip per refusal, in the order the refusals happened above.
        assertEquals(List.of("请选择取价单据。", "【报价单】没有对应的实体表或其是动态表单，请单独进行查询。",
                "【取价开始时间从】不能晚于【取价开始时间至】。", notSupported("报价单"), "请选择取价单据日期范围。"), v.tips);
    }

    /** The query shows the first row's log markdown, a row click that row's; strategy columns hidden without a strategy filter. */
    @Test
    void logDetails() {
        FormView v = queryable();
        // Log type "1" logs carry their markdown in logjson_tag.
        long a = save("plat_quotelog", "logtype", "1", "logjson_tag", "# A");
        long b = save("plat_quotelog", "logtype", "1", "logjson_tag", "# B");
        // After the query, the details show the first row's markdown.
        assertTrue(v.query(rows(a, b)));
        Markdown md = v.getControl("logdetails");
        assertEquals("# A", md.getText());
        assertTrue(v.isVisible("logdetails_flex"));
        // Row numbers are 1-based here: row 2 is log b.
        v.clickReportRow(2);
        assertEquals("# B", md.getText());
        // No calstrategyfield filter is set, so both strategy columns stay hidden.
        assertFalse(v.isVisible("calstrategy"));
        assertFalse(v.isVisible("quoteschemegroup"));
    }

    /** Strategy columns with a strategy filter; an exception log hidden, empty markdown, a deleted log's tip, no rows hide the details. */
    @Test
    void logDetailsBranches() {
        FormView v = queryable();
        long a = save("plat_quotelog", "logtype", "1", "logjson_tag", "# A");
        // Log type "2" is an exception log, whose details are hidden. Log n has no markdown.
        long e = save("plat_quotelog", "logtype", "2", "logjson_tag", "# E");
        long n = save("plat_quotelog", "logtype", "1");
        long d = save("plat_quotelog", "logtype", "1", "logjson_tag", "# D");
        // Setting a strategy filter makes the strategy columns visible after the query.
        v.getModel().setValue("calstrategyfield", save("msbd_calculationstrategy", "number", "S1"));
        assertTrue(v.query(rows(a, e, n, d)));
        assertTrue(v.isVisible("calstrategy"));
        assertTrue(v.isVisible("quoteschemegroup"));
        Markdown md = v.getControl("logdetails");
        // Clicking the exception row hides the panel and leaves the previous text, "# A", in
        // place.
        v.clickReportRow(2);
        assertFalse(v.isVisible("logdetails_flex"));
        assertEquals("# A", md.getText());
        v.clickReportRow(3);
        assertTrue(v.isVisible("logdetails_flex"));
        // A log without markdown shows the panel with empty text.
        assertEquals("", md.getText());
        // Deleting the log behind row 4 makes the click hide the panel and add the deleted-record
        // tip.
        DataStore.delete("plat_quotelog", d);
        v.clickReportRow(4);
        assertFalse(v.isVisible("logdetails_flex"));
        assertEquals(List.of("当前选中的取价日志记录已经被删除，请重新查询。"), v.tips);
        v.clickReportRow(1);
        // A query with no rows hides the details panel.
        assertTrue(v.query(rows()));
        assertFalse(v.isVisible("logdetails_flex"));
    }
}
