/*
 * Restricts an F7 bill-type list to the bills that quote schemes name as their quote entity. It
 * queries the schemes, collects their quote entity values into a set, and sets an "id in" filter
 * on the list parameter. The filter is optionally and-ed with the caller's filter.
 */
package kd.mpscmm.msbd.pricemodel.business.helper.quote;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.pricemodel.common.consts.PriceEntityConst;
import kd.mpscmm.msbd.pricemodel.common.consts.quote.QuoteSchemeConst;

public class QuoteHelper {

    /**
     * Limits a bill-type F7 list to the quote bills of quote schemes (only audited, enabled schemes when
     * onlyActiveScheme is true), and-ed with the given filter when there is one.
     */
    public static void registerQuoteBill(BeforeF7SelectEvent e, QFilter filter, boolean onlyActiveScheme) {
        // When onlyActiveScheme is false the array stays empty, so every quote scheme is queried.
        List<QFilter> schemeFilters = new ArrayList<>(2);
        if (onlyActiveScheme) {
            schemeFilters.add(new QFilter("status", "=", "C"));
            schemeFilters.add(new QFilter("enable", "=", "1"));
        }
        // A set, so a bill named by several schemes appears once in the "in" filter.
        Set<Object> quoteBills = new HashSet<>(16);
        for (DynamicObject scheme : QueryServiceHelper.query(PriceEntityConst.QUOTESCHEME, QuoteSchemeConst.QUOTEENTITY,
                schemeFilters.toArray(new QFilter[0]))) {
            quoteBills.add(scheme.get(QuoteSchemeConst.QUOTEENTITY));
        }
        QFilter quoteBillFilter = new QFilter("id", "in", quoteBills);
        if (filter != null) {
            // The caller's filter narrows the quote-bill filter rather than replacing it.
            quoteBillFilter.and(filter);
        }
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setFilter(quoteBillFilter);
    }
}
