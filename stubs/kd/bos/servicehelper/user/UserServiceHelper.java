// Stand-in for the host platform: the current user.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserServiceHelper {
    public static Long getCurrentUserId() {
        return Long.valueOf(RequestContext.get().getUserId());
    }
}
