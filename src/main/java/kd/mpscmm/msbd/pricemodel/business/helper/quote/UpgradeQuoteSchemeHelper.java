/*
 * Copies old condition text into the newer condition fields of every quote strategy and saves the
 * strategies that changed. updateQuoteStrategy loads all strategies. It runs upgrade on two field
 * pairs of the main entry and one pair of the condition entry, then saves once in a batch.
 */
package kd.mpscmm.msbd.pricemodel.business.helper.quote;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.pricemodel.common.consts.PriceEntityConst;
import kd.mpscmm.msbd.pricemodel.common.consts.quote.QuoteStrategyEntryConst;

public class UpgradeQuoteSchemeHelper {

    /**
     * Upgrades strategies saved before the large-text condition fields: a row whose new field is empty takes the
     * text of its old field. Only the strategies that changed are saved.
     */
    public static void updateQuoteStrategy() {
        // No filter, so every strategy is loaded, with only the fields the selector list names.
        DynamicObject[] strategies = BusinessDataServiceHelper.load(PriceEntityConst.QUOTESTRATEGY,
                String.join(",", QuoteStrategyEntryConst.getSelectorList()), new QFilter[0]);
        List<DynamicObject> upgraded = new ArrayList<>(strategies.length);
        for (DynamicObject strategy : strategies) {
            DynamicObjectCollection entries = strategy.getDynamicObjectCollection(QuoteStrategyEntryConst.ENTRYENTITY);
            DynamicObjectCollection conditionEntries = strategy.getDynamicObjectCollection(QuoteStrategyEntryConst.CONDITIONENTRYENTITY);
            boolean changed = upgrade(entries, QuoteStrategyEntryConst.QU_PRECONDITION, QuoteStrategyEntryConst.QU_PRECONDITION_TAG);
            // The |= operator makes every upgrade run even after an earlier one already reported a
            // change. With || the later pairs would be skipped.
            changed |= upgrade(entries, QuoteStrategyEntryConst.QU_PRICESOURCEPRECON, QuoteStrategyEntryConst.QU_PRICESOURCEPRECON_TAG);
            changed |= upgrade(conditionEntries, QuoteStrategyEntryConst.QS_PRECONDITION, QuoteStrategyEntryConst.QS_PRECONDITION_TAG);
            if (changed) {
                upgraded.add(strategy);
            }
        }
        // Nothing is saved when no row needed copying.
        if (!upgraded.isEmpty()) {
            SaveServiceHelper.save(upgraded.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Returns true when at least one row got its new field filled. Empty rows or an empty
     * collection give false.
     */
    private static boolean upgrade(DynamicObjectCollection rows, String oldField, String newField) {
        boolean changed = false;
        for (DynamicObject row : rows) {
            // A row whose new field already has text is left alone. A second run therefore changes
            // nothing and saves nothing.
            if (StringUtils.isEmpty(row.getString(newField)) && StringUtils.isNotEmpty(row.getString(oldField))) {
                row.set(newField, row.getString(oldField));
                changed = true;
            }
        }
        return changed;
    }
}
