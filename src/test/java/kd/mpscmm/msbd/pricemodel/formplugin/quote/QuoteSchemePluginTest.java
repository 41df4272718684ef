/*
 * Exercises the quote scheme form, which maps a price source bill (`pricesourceentity`) to a quote
 * bill (`quoteentity`) through match rows (`entryentity`), result rows (`entryresult`), sort rows
 * (`pricesortentity`) and a filter grid for the source condition. `scheme` opens a new scheme with
 * sm_salepricelist as source and sm_salorder as quote, plus the requested number of rows in each
 * entry. `tree` opens a field picker and returns its "treenodes" JSON, and `pick` closes that
 * picker with a node id to simulate a choice. Confirm dialogs are answered with `answerConfirm`,
 * while tips and confirms accumulate on each view.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class QuoteSchemePluginTest {
    /**
     * newScheme expects the new scheme's org to be 1 after this reset.
     */
    @BeforeEach void setUp() { Host.reset("1", 1L); }
    /**
     * Adds one row to each of the three entries per iteration, so row index i exists in all of
     * them.
     */
    private static FormView scheme(int rows) {
        FormView v = Host.openForm("plat_quotescheme");
        v.getModel().setValue("pricesourceentity", "sm_salepricelist");
        v.getModel().setValue("quoteentity", "sm_salorder");
        for (int i = 0; i < rows; i++) {
            v.getModel().createNewEntryRow("entryentity");
            v.getModel().createNewEntryRow("entryresult");
            v.getModel().createNewEntryRow("pricesortentity");
        }
        return v;
    }
    private static String tree(FormView v, String field, int row) {
        // The entry is chosen from the field name: a "sort" prefix means pricesortentity, a
        // trailing "r" means entryresult, and anything else means entryentity. For example,
        // "quotesignnamer" focuses entryresult. The picker is the last shown form.
        v.focusRow(field.startsWith("sort") ? "pricesortentity" : field.endsWith("r") ? "entryresult" : "entryentity", row);
        v.click(field);
        return (String) v.shownForms.get(v.shownForms.size() - 1).getCustomParam("treenodes");
    }
    /**
     * Returns the key field after the choice. The node is relative to the bill tree, so choosing
     * "price" from a source picker gives "billentry.price".
     */
    private static Object pick(FormView v, String field, int row, String node, String key) {
        tree(v, field, row);
        v.closeShownForm(node);
        return v.getModel().getValue(key, row);
    }
    private static FilterCondition filter(String field) {
        FilterCondition c = new FilterCondition();
        c.getFilterRow().add(new SimpleFilterRow(field, "=", "1"));
        return c;
    }
    /**
     * Field name of the grid condition's first row. This throws if the grid has no rows.
     */
    private static String gridField(FormView v) {
        return ((FilterGrid) v.getControl("filtergridap")).getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName();
    }
    private static boolean must(FormView v, String key) {
        return ((FieldEdit) v.getControl(key)).isMustInput();
    }
    /** New scheme defaults and states; preset scheme cannot be unaudited. */
    @Test void newScheme() {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 1L);
        DataStore.save(org);
        FormView v = Host.openForm("plat_quotescheme");
        IDataModel m = v.getModel();
        assertEquals(1L, ((DynamicObject) m.getValue("org")).getPkValue());
        assertEquals(true, m.getValue("enablematch"));
        // The defaults filled in on a new scheme must not count as a user change.
        assertFalse(m.getDataChanged());
        assertTrue(must(v, "order") && must(v, "sourcesignname"));
        assertFalse(v.isEnabled("use"));
        assertTrue(v.isEnabled("bar_unaudit"));
        // A preset scheme, once saved and reopened, disables the unaudit button.
        m.setValue("ispreset", true);
        DataStore.save(m.getDataEntity());
        assertFalse(Host.openForm("plat_quotescheme", m.getValue("id")).isEnabled("bar_unaudit"));
    }
    /** A saved scheme shows the source bill's filter columns and its saved filter. */
    @Test void openSaved() {
        FormView v = scheme(0);
        // The saved source filter is stored as the JSON of a FilterCondition.
        v.getModel().setValue("quotesourceconditon", SerializationUtils.toJsonString(filter("billno")));
        DataStore.save(v.getModel().getDataEntity());
        FormView saved = Host.openForm("plat_quotescheme", v.getModel().getValue("id"));
        List<Map<String, Object>> cols = ((FilterGrid) saved.getControl("filtergridap")).getFilterColumns();
        // The filter columns come from the source bill, so the price list's entry price is
        // offered.
        assertTrue(cols.stream().anyMatch(c -> "billentry.price".equals(c.get("fieldName"))));
        assertEquals("billno", gridField(saved));
    }
    /** Changing a bill asks (a quote field in a result row alone is enough); No restores the old bill, Yes clears that side's mappings, sort rows and filter. */
    @Test void changeBills() {
        FormView v = scheme(1);
        IDataModel m = v.getModel();
        // Each of the five mappings plus the filter is set so the test can see which ones a bill
        // change clears.
        m.setValue("sourcesign", "billno", 0);
        m.setValue("quotesign", "billno", 0);
        m.setValue("sourcesignr", "billentry.price", 0);
        m.setValue("quotesignr", "billentry.price", 0);
        m.setValue("sortsign", "billentry.price", 0);
        m.setValue("quotesourceconditon", "{}");
        m.setValue("pricesourceentity", "conm_salcontract");
        // Answering No to the change confirm puts the old source bill back and keeps its mappings.
        v.answerConfirm(MessageBoxResult.No);
        assertEquals("sm_salepricelist", ((DynamicObject) m.getValue("pricesourceentity")).getPkValue());
        assertEquals("billno", m.getValue("sourcesign", 0));
        m.setValue("pricesourceentity", "conm_salcontract");
        v.answerConfirm(MessageBoxResult.Yes);
        assertNull(m.getValue("sourcesign", 0));
        assertNull(m.getValue("sourcesignr", 0));
        assertNull(m.getValue("sortsign", 0));
        // Yes clears the source-side keys but keeps the sort row itself. The quote side and the
        // grid entity follow the new source.
        assertEquals(1, m.getEntryRowCount("pricesortentity"));
        assertNull(m.getValue("quotesourceconditon"));
        assertEquals("billno", m.getValue("quotesign", 0));
        assertEquals("conm_salcontract", ((FilterGrid) v.getControl("filtergridap")).getEntityNumber());
        m.setValue("quoteentity", "conm_salcontract");
        v.answerConfirm(MessageBoxResult.No);
        assertEquals("sm_salorder", ((DynamicObject) m.getValue("quoteentity")).getPkValue());
        m.setValue("quoteentity", "conm_salcontract");
        v.answerConfirm(MessageBoxResult.Yes);
        assertNull(m.getValue("quotesign", 0));
        assertNull(m.getValue("quotesignr", 0));
        // Four confirms: each of the four bill changes asked once, whatever the answer.
        assertEquals(4, v.confirms.size());
        // With only a quote result mapping left, a quote bill change still asks.
        m.setValue("quotesignr", "billentry.price", 0);
        m.setValue("quoteentity", "sm_salorder");
        assertEquals(5, v.confirms.size());
        v.answerConfirm(MessageBoxResult.Yes);
        assertNull(m.getValue("quotesignr", 0));
    }
    /** A saved scheme referenced by a strategy refuses a bill change with a tip. */
    @Test void referencedSchemeRefusesBillChange() {
        // A saved scheme that a strategy entry refers to.
        FormView v = scheme(0);
        DataStore.save(v.getModel().getDataEntity());
        DynamicObject strategy = BusinessDataServiceHelper.newDynamicObject("plat_quotestrategy");
        strategy.getDynamicObjectCollection("entryentity").addNew().set("quotescheme", v.getModel().getDataEntity());
        DataStore.save(strategy);
        FormView saved = Host.openForm("plat_quotescheme", v.getModel().getValue("id"));
        saved.getModel().setValue("pricesourceentity", "conm_salcontract");
        saved.getModel().setValue("quoteentity", "conm_salcontract");
        // Both bill changes are refused and the values kept. There is one tip per attempt and no
        // confirm.
        assertEquals("sm_salepricelist", ((DynamicObject) saved.getModel().getValue("pricesourceentity")).getPkValue());
        assertEquals("sm_salorder", ((DynamicObject) saved.getModel().getValue("quoteentity")).getPkValue());
        assertEquals(2, saved.tips.size());
        assertTrue(saved.tips.get(0).contains("取价策略"));
        assertTrue(saved.confirms.isEmpty());
    }
    /** The four pickers offer the bill's tree, narrowed to the other side's type, and set caption and key. */
    @Test void fieldPickers() {
        FormView v = scheme(1);
        IDataModel m = v.getModel();
        String src = tree(v, "sourcesignname", 0);
        // The source tree offers material under both of its captions plus price, but nothing below
        // masterid such as material.number.
        assertTrue(src.contains("物料(物料销售信息)") && src.contains("物料(物料主数据)") && src.contains("\"id\":\"price\""));
        assertFalse(src.contains("material.number"));
        assertEquals("billentry.material.masterid", pick(v, "sourcesignname", 0, "material.masterid", "sourcesign"));
        // The caption joins each level's name with dots: entry, material, material.
        assertEquals("价目明细.物料.物料", m.getValue("sourcesignname", 0));
        String quote = tree(v, "quotesignname", 0);
        // After the source maps material.masterid, the quote tree offers it but not price, so the
        // quote side is narrowed to fields matching what the source picked.
        assertTrue(quote.contains("\"id\":\"material.masterid\""));
        assertFalse(quote.contains("\"id\":\"price\""));
        assertEquals("billentry.material.masterid", pick(v, "quotesignname", 0, "material.masterid", "quotesign"));
        assertEquals("billentry.price", pick(v, "sourcesignnamer", 0, "price", "sourcesignr"));
        String result = tree(v, "quotesignnamer", 0);
        // The result tree offers price but not qty while matching is on. Turning enablematch off,
        // below, puts qty back.
        assertTrue(result.contains("\"id\":\"price\"") && !result.contains("\"id\":\"qty\""));
        assertEquals("billentry.price", pick(v, "quotesignnamer", 0, "price", "quotesignr"));
        assertEquals("订单明细.单价", m.getValue("quotesignnamer", 0));
        m.setValue("enablematch", false);
        assertTrue(tree(v, "quotesignnamer", 0).contains("\"id\":\"qty\""));
    }
    /** With matching on, the material picked on the quote side can be picked on the source side too. */
    @Test void materialMapsOnBothSides() {
        FormView v = scheme(1);
        assertEquals("billentry.material", pick(v, "quotesignname", 0, "material", "quotesign"));
        assertEquals("billentry.material", pick(v, "sourcesignname", 0, "material", "sourcesign"));
    }
    /** A field deeper than four levels, or a result field off the quote bill itself, is refused. */
    @Test void tooDeepFieldRefused() {
        FormView v = scheme(1);
        // Four levels (entry, sub-entry, basedata, masterid) are accepted.
        assertEquals("billentry.subentry.submaterial.masterid", pick(v, "sourcesignname", 0, "submaterial.masterid", "sourcesign"));
        tree(v, "sourcesignname", 0);
        // A fifth level throws KDBizException, and the earlier value survives, as checked below.
        assertThrows(KDBizException.class, () -> v.closeShownForm("submaterial.masterid.number"));
        tree(v, "quotesignnamer", 0);
        // A result field reached through basedata on the quote side is refused the same way, so
        // quotesignr stays empty.
        assertThrows(KDBizException.class, () -> v.closeShownForm("material.number"));
        assertEquals("billentry.subentry.submaterial.masterid", v.getModel().getValue("sourcesign", 0));
        assertNull(v.getModel().getValue("quotesignr", 0));
    }
    /** In configured-match mode the trees keep only fields that can take part. */
    @Test void configuredMatchPrunesTrees() {
        FormView v = scheme(1);
        // Setting the configured match flag on the row narrows both trees.
        v.getModel().setValue("matchflag", "configured", 0);
        String src = tree(v, "sourcesignname", 0);
        // The source side keeps feature and remark but drops price and material. The quote side
        // keeps configuredcode and drops remark and billno.
        assertTrue(src.contains("\"id\":\"feature\"") && src.contains("\"id\":\"remark\""));
        assertFalse(src.contains("\"id\":\"price\"") || src.contains("\"id\":\"material\""));
        String quote = tree(v, "quotesignname", 0);
        assertTrue(quote.contains("\"id\":\"configuredcode\""));
        assertFalse(quote.contains("\"id\":\"remark\"") || quote.contains("\"id\":\"billno\""));
    }
    /** The sort picker lists numeric and date fields; picking sets key and ascending order; tip when none. */
    @Test void sortFieldPicker() {
        FormView v = scheme(1);
        String t = tree(v, "sortsignname", 0);
        // Sort candidates include a date (bizdate) and numbers (qty) but not text such as remark.
        assertTrue(t.contains("\"id\":\"bizdate\"") && t.contains("\"id\":\"qty\""));
        assertFalse(t.contains("\"id\":\"remark\""));
        assertEquals("billentry.price", pick(v, "sortsignname", 0, "price", "sortsign"));
        assertEquals("价目明细.单价", v.getModel().getValue("sortsignname", 0));
        // Picking a sort field defaults its order to "A".
        assertEquals("A", v.getModel().getValue("order", 0));
        v.getModel().setValue("pricesourceentity", "conm_salcontract");
        v.answerConfirm(MessageBoxResult.Yes);
        int shown = v.shownForms.size();
        // After the source becomes conm_salcontract, the sort picker shows a tip and opens no
        // form, so the shown-form count is unchanged.
        v.click("sortsignname");
        assertEquals(1, v.tips.size());
        assertEquals(shown, v.shownForms.size());
    }
    /** The condition dialog gets the grid's filter; its returned condition is stored and shown in the grid. */
    @Test void conditionSetting() {
        FormView v = scheme(0);
        ((FilterGrid) v.getControl("filtergridap")).SetValue(filter("billno"));
        v.click("sourcesetting");
        FormShowParameter shown = v.shownForms.get(0);
        assertEquals("botp_condition", shown.getFormId());
        // The grid's filter reaches the botp_condition dialog as the "formula" param.
        assertTrue(((String) shown.getCustomParam("formula")).contains("billno"));
        CRCondition c = new CRCondition();
        c.setFilterCondition(filter("billentry.price"));
        String json = SerializationUtils.toJsonString(c);
        // The returned CRCondition JSON is stored whole in quoteconditon, while its filter goes to
        // quotesourceconditon and back into the grid.
        v.closeShownForm(json);
        assertEquals(json, v.getModel().getValue("quoteconditon"));
        assertTrue(((String) v.getModel().getValue("quotesourceconditon")).contains("billentry.price"));
        assertEquals("billentry.price", gridField(v));
    }
    /** Auto-match fills empty quote sides with the same key and kind, leaving others alone. */
    @Test void autoMatch() {
        // Row 0 maps price, row 1 maps seq, and row 2 already has a quote key. The result row maps
        // qty.
        FormView v = scheme(3);
        IDataModel m = v.getModel();
        m.setValue("sourcesign", "billentry.price", 0);
        m.setValue("sourcesign", "billentry.seq", 1);
        m.setValue("sourcesign", "billno", 2);
        m.setValue("quotesign", "bizdate", 2);
        m.setValue("sourcesignr", "billentry.qty", 0);
        // Both toolbar items are clicked, in this order, before the filled values are checked.
        v.itemClick("advcontoolbarap", "btnautomatchfield");
        v.itemClick("advcontoolbarap1", "automatch");
        assertEquals("billentry.price", m.getValue("quotesign", 0));
        assertEquals("订单明细.单价", m.getValue("quotesignname", 0));
        // Seq gets no quote counterpart, and row 2's existing bizdate is left as it was.
        assertNull(m.getValue("quotesign", 1));
        assertEquals("bizdate", m.getValue("quotesign", 2));
        assertEquals("billentry.qty", m.getValue("quotesignr", 0));
    }
    /** Choosing the configured match flag clears mapped fields that cannot take part. */
    @Test void configuredMatchFlagClears() {
        FormView v = scheme(3);
        IDataModel m = v.getModel();
        // Each row is a source/quote pair, and the configured flag is set on the row after its
        // keys.
        String[][] rows = {{"billentry.material", "billentry.price"}, {"billentry.feature", "billentry.configuredcode"},
            {"billentry.remark", "billentry.material"}};
        for (int i = 0; i < 3; i++) {
            m.setValue("sourcesign", rows[i][0], i);
            m.setValue("quotesign", rows[i][1], i);
            m.setValue("matchflag", "configured", i);
        }
        // Row 0 loses both keys, row 1 keeps both, and row 2 keeps only its source remark.
        assertNull(m.getValue("sourcesign", 0));
        assertNull(m.getValue("quotesign", 0));
        assertEquals("billentry.feature", m.getValue("sourcesign", 1));
        assertEquals("billentry.configuredcode", m.getValue("quotesign", 1));
        assertEquals("billentry.remark", m.getValue("sourcesign", 2));
        assertNull(m.getValue("quotesign", 2));
    }
    /** Scheme group price needs a decimal source field and stays on one row only. */
    @Test void schemeGroupPrice() {
        FormView v = scheme(2);
        IDataModel m = v.getModel();
        v.focusRow("entryresult", 1);
        // Row 1 has no source field yet, and later qty, so both attempts are refused with a tip
        // each.
        m.setValue("schemegroupprice", true, 1);
        m.setValue("sourcesignr", "billentry.qty", 1);
        m.setValue("schemegroupprice", true, 1);
        assertEquals(false, m.getValue("schemegroupprice", 1));
        assertEquals(2, v.tips.size());
        m.setValue("sourcesignr", "billentry.price", 1);
        // With a price source the flag is accepted on row 1.
        m.setValue("schemegroupprice", true, 1);
        m.setValue("sourcesignr", "billentry.price", 0);
        v.focusRow("entryresult", 0);
        m.setValue("schemegroupprice", true, 0);
        assertEquals(true, m.getValue("schemegroupprice", 0));
        // Setting the flag on row 0 turns it off on row 1, so at most one row holds it.
        assertEquals(false, m.getValue("schemegroupprice", 1));
    }
    /** Clearing a caption clears its key; match toggling keeps the modified state it found; expandparam re-evaluates. */
    @Test void captionsMatchToggleAndExpandParam() {
        FormView v = scheme(1);
        IDataModel m = v.getModel();
        for (String f : new String[] {"sourcesign", "quotesign", "sourcesignr", "quotesignr", "sortsign"}) {
            // Derives each caption field from its key. "sourcesignr" becomes "sourcesignnamer" and
            // "sortsign" becomes "sortsignname".
            String caption = f.endsWith("r") ? f.substring(0, f.length() - 1) + "namer" : f + "name";
            m.setValue(f, "billno", 0);
            // The sort caption is cleared with a blank rather than an empty string, and it still
            // counts as cleared.
            m.setValue(caption, f.startsWith("sort") ? " " : "", 0);
            assertNull(m.getValue(f, 0), f);
        }
        // Turning matching off marks the data changed. After the flag is reset, turning it back on
        // leaves it unchanged.
        m.setValue("enablematch", false);
        assertTrue(m.getDataChanged());
        m.setDataChanged(false);
        m.setValue("enablematch", true);
        assertFalse(m.getDataChanged());
        FieldEdit edit = v.getControl("sourcesignname");
        edit.setMustInput(false);
        // A null expandparam leaves the must-input flag as set above. A non-null value makes the
        // form evaluate it again and set it on.
        m.setValue("expandparam", null);
        assertFalse(edit.isMustInput());
        m.setValue("expandparam", "x");
        assertTrue(edit.isMustInput());
    }
    /** Save and submit from the form store the grid's filter, then run. */
    @Test void saveAndSubmitStoreFilter() {
        FormView v = scheme(0);
        ((FilterGrid) v.getControl("filtergridap")).SetValue(filter("billno"));
        // Save copies the grid's current filter into quotesourceconditon before running.
        assertEquals(0, v.invokeOperation("save").errorSize());
        DynamicObject saved = DataStore.get("plat_quotescheme", v.getModel().getValue("id"));
        assertTrue(saved.getString("quotesourceconditon").contains("billno"));
        ((FilterGrid) v.getControl("filtergridap")).SetValue(filter("bizdate"));
        assertEquals(0, v.invokeOperation("submit").errorSize());
        saved = DataStore.get("plat_quotescheme", v.getModel().getValue("id"));
        assertTrue(saved.getString("quotesourceconditon").contains("bizdate"));
        // Submit stores the new grid filter too and moves the status to "B".
        assertEquals("B", saved.getString("status"));
    }
}
