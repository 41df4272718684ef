// Stand-in for the host platform: the orgs a user may use: all, or a list.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return hasPermOrgs == null;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
