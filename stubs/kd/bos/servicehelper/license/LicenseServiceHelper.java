// Stand-in for the host platform: the licence service. It holds no licence and always refuses: mode 3 and a product
// version past 4.0 send a caller to the group check, which answers no licence. Nothing turns this off.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.Set;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    private static final String REFUSED = "No licence: this is the stand-in of the host platform's licence service.";

    public static String getProductVersion() {
        return "5.0";
    }

    public static int getModeType() {
        return 3;
    }

    public static LicenseCheckResult checkByAppAndBizObj(String appInnerId, String formId, Long userId) {
        return new LicenseCheckResult(Boolean.FALSE, REFUSED);
    }

    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        return new LicenseCheckResult(Boolean.FALSE, REFUSED);
    }

    public static Set<String> getLicenseModules() {
        return Collections.emptySet();
    }
}
