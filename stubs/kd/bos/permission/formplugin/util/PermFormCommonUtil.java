// Stand-in for the host platform: closes a form at once, without asking its plug-ins.
package kd.bos.permission.formplugin.util;

import kd.bos.form.IFormView;
import kd.bos.host.FormView;

public class PermFormCommonUtil {
    public static void closeClientForm(IFormView view) {
        ((FormView) view).closed();
    }
}
