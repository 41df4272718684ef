package kd.mpscmm.msbd.pricemodel.business.helper;

import kd.bos.form.IPageCache;

/**
 * Marks in the page cache that value changes made by the plug-in itself are not to be handled.
 */
public class PropertyChangeHelper {

    private static final String STOPCHANGE = "stopchange";

    public static void stopChange(IPageCache pageCache) {
        pageCache.put(STOPCHANGE, "1");
    }

    public static void release(IPageCache pageCache) {
        pageCache.remove(STOPCHANGE);
    }

    public static boolean isStopChange(IPageCache pageCache) {
        return "1".equals(pageCache.get(STOPCHANGE));
    }
}
