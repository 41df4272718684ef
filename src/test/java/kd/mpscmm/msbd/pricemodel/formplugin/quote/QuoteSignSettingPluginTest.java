/*
 * Exercises the result-field dialog. It receives [caption, key] pairs as JSON in
 * "priceresultfieldlist" plus an optional preselected "sign", fills a combo from them, and on OK
 * returns the chosen keys and their captions as comma-joined strings, then closes.
 */
package kd.mpscmm.msbd.pricemodel.formplugin.quote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class QuoteSignSettingPluginTest {
    @BeforeEach
    void setUp() { Host.reset("1", 100L); }
    private FormView open(String list, String sign) {
        FormShowParameter p = Host.showParameter("plat_quotesignsetting");
        p.setCustomParam("priceresultfieldlist", list);
        p.setCustomParam("sign", sign);
        return Host.openForm(p);
    }
    /**
     * Three caption/key pairs and no sign, so the first key is expected to be preselected.
     */
    private FormView three() { return open("[[\"c1\",\"k1\"],[\"c2\",\"k2\"],[\"c3\",\"k3\"]]", null); }
    /** The result fields fill the combo and the first is preselected. */
    @Test
    void openPreselectsFirst() {
        FormView v = three();
        assertEquals(3, ((ComboEdit) v.getControl("priceresultfieldlist")).getComboItems().size());
        assertEquals("k1", v.getModel().getValue("priceresultfieldlist"));
    }
    /** A passed sign is preselected; an empty list shows the tip. */
    @Test
    void openBranches() {
        // The passed sign "k2" wins over the first entry.
        assertEquals("k2", open("[[\"c1\",\"k1\"],[\"c2\",\"k2\"]]", "k2").getModel().getValue("priceresultfieldlist"));
        FormView v = open("[]", null);
        assertEquals("当前取价方案中没有作为取价结果的字段", v.tips.get(0));
        assertNull(v.getModel().getValue("priceresultfieldlist"));
    }
    /** OK returns the chosen keys and captions and closes. */
    @Test
    void okReturnsSigns() {
        FormView v = three();
        // A multi-select value, whose captions are returned in the same order: "c1,c2".
        v.getModel().setValue("priceresultfieldlist", "k1,k2");
        v.click("btnok");
        assertEquals(Map.of("terminationsign", "k1,k2", "terminationsigndesc", "c1,c2"), v.getReturnData());
        assertTrue(v.isClosed());
    }
    /** An unknown key returns nothing and stays open; an empty choice returns empty values. */
    @Test
    void okBranches() {
        FormView v = three();
        // A key not in the list makes OK return nothing and keep the dialog open.
        v.getModel().setValue("priceresultfieldlist", "zz");
        v.click("btnok");
        assertNull(v.getReturnData());
        assertFalse(v.isClosed());
        // An empty choice returns both entries as null and closes the dialog.
        v.getModel().setValue("priceresultfieldlist", "");
        v.click("btnok");
        Map<String, Object> empty = new HashMap<>();
        empty.put("terminationsign", null);
        empty.put("terminationsigndesc", null);
        assertEquals(empty, v.getReturnData());
        assertTrue(v.isClosed());
    }
}
