// Stand-in for the host platform: permitted orgs per user, set by the host's part; all orgs when none are set.
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<Long, List<Long>> PERM_ORGS = new HashMap<>();

    public static void setPermOrgs(long userId, List<Long> orgs) {
        PERM_ORGS.put(userId, orgs);
    }

    public static void clear() {
        PERM_ORGS.clear();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entity, String permItem) {
        return new HasPermOrgResult(PERM_ORGS.get(userId));
    }
}
