package kd.mpscmm.msbd.pricemodel.business.helper.quote;

import kd.mpscmm.msbd.pricemodel.business.pojo.quote.QuoteSchemeInfo;

public class QuoteExtHelper {

    /**
     * Whether quoting replaces; a scheme info that asks for no replacement, as the empty one does, gives false.
     */
    public static boolean isReplaceQuote(QuoteSchemeInfo quoteSchemeInfo) {
        return false;
    }
}
