// Stand-in for the host platform: today from the clock.
package kd.bos.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;

public class TimeServiceHelper {
    public static java.util.Date today() {
        return java.util.Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
