/*
 * Operation plugin that adds field keys to the data loaded for the operation and registers
 * QuoteSchemeExtSubmitValidator.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class QuoteSchemeExtSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The keys are added to the requested field list so these fields are loaded. "sourcesign"
        // is the field the registered validator reads from each condition row.
        List<String> keys = e.getFieldKeys();
        keys.add("expandparam");
        keys.add("sourcesign");
        keys.add("quotesign");
        keys.add("sourcesignr");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new QuoteSchemeExtSubmitValidator());
    }
}
