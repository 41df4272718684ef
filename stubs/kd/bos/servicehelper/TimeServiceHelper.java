// Stand-in for the host platform: today from the clock.
package kd.bos.servicehelper;

import java.sql.Date;
import java.time.LocalDate;

public class TimeServiceHelper {
    public static java.util.Date today() {
        return Date.valueOf(LocalDate.now());
    }
}
