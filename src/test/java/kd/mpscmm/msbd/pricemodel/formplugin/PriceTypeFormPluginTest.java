/*
 * Checks the close confirmation of bd_pricelisttype. Closing an edited form is held back and asks
 * with two buttons, and Yes closes while No stays open. After a save, closing goes through without
 * asking until the next edit.
 */
package kd.mpscmm.msbd.pricemodel.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormView;
import kd.bos.host.Host;

class PriceTypeFormPluginTest {
    @BeforeEach
    void setUp() { Host.reset("1", 100L); }
    /**
     * Opens the form and changes the name, so it counts as edited.
     */
    private FormView edited() {
        FormView v = Host.openForm("bd_pricelisttype");
        v.getModel().setValue("name", "n");
        return v;
    }
    /** Closing with changes is cancelled and asks; Yes closes. */
    @Test
    void closeWithChangesAsks() {
        FormView v = edited();
        v.close();
        assertFalse(v.isClosed());
        // The confirm offers exactly two captioned buttons, under keys 2 and 6.
        assertEquals(Map.of(2, "返回保存", 6, "直接退出"), v.confirms.get(0).buttonNames);
        v.answerConfirm(MessageBoxResult.Yes);
        assertTrue(v.isClosed());
    }
    /** No stays open; unchanged closes; after a save no asking until another operation or edit. */
    @Test
    void closeBranches() {
        FormView u = Host.openForm("bd_pricelisttype");
        u.close();
        assertTrue(u.isClosed());
        FormView v = edited();
        v.close();
        v.answerConfirm(MessageBoxResult.No);
        assertFalse(v.isClosed());
        v.invokeOperation("save");
        v.invokeOperation("submit");
        v.getModel().setValue("name", "m");
        v.close();
        assertFalse(v.isClosed());
        // The name was edited after save and submit, so closing asks again and this is the second
        // confirm.
        assertEquals(2, v.confirms.size());
        v.getModel().setValue("name", "o");
        v.invokeOperation("save");
        v.getModel().setValue("name", "p");
        v.close();
        assertEquals(3, v.confirms.size());
        v.invokeOperation("save");
        // Saved with no edit since, so the close goes through and no fourth confirm appears.
        v.close();
        assertTrue(v.isClosed());
        assertEquals(3, v.confirms.size());
        assertEquals(0, u.confirms.size());
    }
}
