/*
 * Drives the msbd_pricecontrolstrategy form through the host to check its plug-in. The tests cover
 * the licence refusal on open and how choosing a price control scheme resets a row's conditions
 * and fills a default source filter from the source entity. They also cover how the condition
 * dialog is opened and its answer stored per row, and the unaudit button on preset records. Each
 * test starts from a reset host. Schemes are saved records built by scheme() and set on a row's
 * scheme field.
 */
package kd.mpscmm.msbd.pricemodel.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.advanceprice.AdvancedPricingHelper;

class PriceControlStrategyPluginTest {
    private static final String F = "msbd_pricecontrolstrategy";
    @BeforeEach
    void setUp() { Host.reset("1", 100L); }
    /**
     * Saves a control scheme whose source and control entities are the entity-object records with
     * the given numbers. Returns its key, to be set or picked as a row's scheme.
     */
    private Object scheme(String source, String control) {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject("msbd_pricecontrolscheme");
        s.set("controlsource", DataStore.get("bos_entityobject", source));
        s.set("controlentity", DataStore.get("bos_entityobject", control));
        DataStore.save(s);
        return s.getPkValue();
    }
    /**
     * This is the same open that openRefusedByLicence shows closed. loadData is called before the
     * entry rows are added, and rows may be zero.
     */
    private FormView form(int rows) {
        FormView v = Host.openForm(F);
        v.loadData();
        for (int i = 0; i < rows; i++) v.getModel().createNewEntryRow("entryentity");
        return v;
    }
    /**
     * A condition JSON carrying only a description, used as the condition dialog's return data.
     */
    private String condition(String desc) {
        CRCondition c = new CRCondition();
        c.setExprDesc(desc);
        return SerializationUtils.toJsonString(c);
    }
    /** Opening is refused by the licence check. */
    @Test
    void openRefusedByLicence() {
        FormView v = Host.openForm(F);
        assertTrue(v.isClosed());
        // The text is the group message followed directly by the contact message, with no
        // application name between them. LicenseHelper builds it that way when AppName stays
        // empty.
        assertEquals("没有财务+供应链+制造分组中请联系管理员", v.getCancelMessage());
    }
    /** Picking a price list scheme resets the row's conditions and sets the price list filter. */
    @Test
    void pickSchemeSetsPriceListFilter() {
        FormView v = form(1);
        AbstractFormDataModel m = v.getModel();
        m.beginInit();
        // Seeds "old" into the four condition fields of row 0 between beginInit and endInit, so
        // the pick below is the change under test.
        for (String k : new String[] {"preconditiondesc", "preconditionjson", "preconditionjson_tag", "ctlsrcconditon"}) m.setValue(k, "old", 0);
        m.endInit();
        v.pickF7("pricecontrolscheme", scheme("sm_salepricelist", "sm_salorder"));
        for (String k : new String[] {"preconditiondesc", "preconditionjson", "preconditionjson_tag", "ctlsrcconditon"}) assertNull(m.getValue(k, 0), k);
        // This is the price list filter's description: the rows billstatus = C and enable = 1
        // joined with AND.
        assertEquals("billstatus = C AND enable = 1", m.getValue("ctlsrcconditondesc", 0));
        assertEquals(AdvancedPricingHelper.getPriceListFilterJson(), m.getValue("ctlsrcconditon_tag", 0));
    }
    /** The default filter follows the source's kind; none without enable / billstatus; clearing the scheme empties the row. */
    @Test
    void defaultFilterBySourceKind() {
        FormView v = form(1);
        AbstractFormDataModel m = v.getModel();
        // Contract and bill sources expect billstatus = C and material expects enable = 1. The
        // configured-code and quote sources expect no default filter.
        String[][] cases = {{"conm_salcontract", "billstatus = C"}, {"bd_configuredcode", null}, {"bd_material", "enable = 1"},
                {"sm_salquote", null}, {"sm_salorder", "billstatus = C"}};
        for (String[] c : cases) {
            m.setValue("pricecontrolscheme", scheme(c[0], "sm_salorder"), 0);
            assertEquals(c[1], m.getValue("ctlsrcconditondesc", 0), c[0]);
            String tag = (String) m.getValue("ctlsrcconditon_tag", 0);
            // The stored filter must carry the same description as the field, or be null when
            // there is none.
            assertEquals(c[1], tag == null ? null : AdvancedPricingHelper.getConditionExprDesc(tag), c[0]);
        }
        m.setValue("pricecontrolscheme", null, 0);
        assertNull(m.getValue("ctlsrcconditondesc", 0));
        assertNull(m.getValue("ctlsrcconditon_tag", 0));
    }
    /** The condition click opens botp_condition on the control entity's tree; the returned condition is stored. */
    @Test
    void conditionClickStoresReturnedCondition() {
        FormView v = form(2);
        // Row 1 is focused and given the scheme, so the returned condition must land on row 1 and
        // leave row 0 empty.
        v.focusRow("entryentity", 1);
        v.getModel().setValue("pricecontrolscheme", scheme("sm_salepricelist", "sm_salorder"), 1);
        v.click("preconditiondesc");
        FormShowParameter p = v.shownForms.get(0);
        assertEquals("botp_condition", p.getFormId());
        // The dialog is opened on the control entity, not on the source entity the scheme also
        // names.
        assertEquals("sm_salorder", p.getCustomParam("entitynumber"));
        TreeNode tree = SerializationUtils.fromJsonString((String) p.getCustomParam("treenodes"), TreeNode.class);
        assertEquals("sm_salorder", tree.getId());
        // The tree passed to the dialog is rooted at the entity and lists its billentry entry as a
        // child.
        assertTrue(tree.getChildren().stream().anyMatch(n -> "billentry".equals(n.getId())));
        String json = condition("qty > 1");
        v.closeShownForm(json);
        assertEquals(json, v.getModel().getValue("preconditionjson_tag", 1));
        assertEquals("qty > 1", v.getModel().getValue("preconditiondesc", 1));
        assertNull(v.getModel().getValue("preconditiondesc", 0));
    }
    /** Tip without a scheme; the source click passes the source tree and current filter; blank return keeps; clearing a description clears its condition. */
    @Test
    void conditionBranches() {
        FormView v = form(1);
        AbstractFormDataModel m = v.getModel();
        // Clicked before any scheme is chosen: a tip is shown and no dialog opens.
        v.click("ctlsrcconditondesc");
        assertEquals("请先选择限价方案。", v.tips.get(0));
        assertTrue(v.shownForms.isEmpty());
        m.setValue("pricecontrolscheme", scheme("sm_salepricelist", "sm_salorder"), 0);
        v.click("ctlsrcconditondesc");
        FormShowParameter p = v.shownForms.get(0);
        assertEquals("sm_salepricelist", p.getCustomParam("entitynumber"));
        // formula carries the row's current source filter, here the price list default.
        assertEquals(AdvancedPricingHelper.getPriceListFilterJson(), p.getCustomParam("formula"));
        // A close with no data must keep the description unchanged.
        v.closeShownForm(null);
        assertEquals("billstatus = C AND enable = 1", m.getValue("ctlsrcconditondesc", 0));
        String json = condition("price > 0");
        v.closeShownForm(json);
        assertEquals(json, m.getValue("ctlsrcconditon_tag", 0));
        assertEquals("price > 0", m.getValue("ctlsrcconditondesc", 0));
        // Set to x first, so that clearing the description can be seen to clear this field too.
        m.setValue("ctlsrcconditon", "x", 0);
        m.setValue("ctlsrcconditondesc", "", 0);
        assertNull(m.getValue("ctlsrcconditon_tag", 0));
        assertNull(m.getValue("ctlsrcconditon", 0));
        v.click("preconditiondesc");
        v.closeShownForm(json);
        m.setValue("preconditionjson", "x", 0);
        // The precondition pair must behave the same when its description is set to null instead
        // of empty.
        m.setValue("preconditiondesc", null, 0);
        assertNull(m.getValue("preconditionjson_tag", 0));
        assertNull(m.getValue("preconditionjson", 0));
    }
    /** A scheme picked on a row that is not focused clears that row's condition, not the focused one's. */
    @Test
    void schemeChangeClearsChangedRowOnly() {
        FormView v = form(2);
        AbstractFormDataModel m = v.getModel();
        m.beginInit();
        for (int r = 0; r < 2; r++) for (String k : new String[] {"preconditiondesc", "preconditionjson_tag"}) m.setValue(k, "old", r);
        m.endInit();
        // The scheme is set on row 1 without focusing it. Only row 1 loses its seeded condition.
        m.setValue("pricecontrolscheme", scheme("sm_salepricelist", "sm_salorder"), 1);
        assertNull(m.getValue("preconditionjson_tag", 1));
        assertEquals("old", m.getValue("preconditionjson_tag", 0));
    }
    /** A preset record keeps bar_unaudit disabled; a new one leaves it enabled. */
    @Test
    void presetDisablesUnaudit() {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject(F);
        s.set("ispreset", true);
        DataStore.save(s);
        FormView v = Host.openForm(F, s.getPkValue());
        // A saved preset record also opens closed. Its data is loaded before the button state is
        // read.
        assertTrue(v.isClosed());
        v.loadData();
        assertFalse(v.isEnabled("bar_unaudit"));
        // A new record that is not preset leaves bar_unaudit enabled.
        assertTrue(form(0).isEnabled("bar_unaudit"));
    }
}
