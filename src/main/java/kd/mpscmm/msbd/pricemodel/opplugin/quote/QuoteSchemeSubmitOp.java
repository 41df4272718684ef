/*
 * Operation plugin for submitting a quote scheme. It adds the source and quote entity references,
 * the condition and result mapping fields, "matchflag" and the sort fields to the loaded data, and
 * then registers QuoteSchemeSubmitValidator.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class QuoteSchemeSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Validators can only read fields that were loaded. For that reason, every field used in
        // condition rows, result rows and sorting is listed here, including "sortsignname" along
        // with "sortsign".
        List<String> keys = e.getFieldKeys();
        keys.add("pricesourceentity");
        keys.add("quoteentity");
        keys.add("sourcesignr");
        keys.add("quotesignr");
        keys.add("schemegroupprice");
        keys.add("sourcesign");
        keys.add("quotesign");
        keys.add("matchflag");
        keys.add("sortsign");
        keys.add("sortsignname");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new QuoteSchemeSubmitValidator());
    }
}
