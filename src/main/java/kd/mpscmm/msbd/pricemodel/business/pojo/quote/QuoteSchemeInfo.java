/*
 * An empty type with no fields or methods, passed to QuoteExtHelper.isReplaceQuote.
 */
package kd.mpscmm.msbd.pricemodel.business.pojo.quote;

public class QuoteSchemeInfo {
}
