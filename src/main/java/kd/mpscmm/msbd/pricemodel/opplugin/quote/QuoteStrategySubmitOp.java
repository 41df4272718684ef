/*
 * Submit-operation plugin for pricing strategies: it adds the entry fields that the strategy
 * validator reads to the load list and registers that validator.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 取价排序页签下方案排序/计算排序，终止符为必填，否则不允许提交
 *  */
public class QuoteStrategySubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the scheme and strategy references, terminator fields and calculation condition
        // description to the loaded fields, so they are present in the data the validator reads.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("quotescheme");
        fieldKeys.add("terminationsign");
        fieldKeys.add("terminationsigndesc");
        fieldKeys.add("calstrategy");
        fieldKeys.add("quotetermsign");
        fieldKeys.add("quotetermsigndesc");
        fieldKeys.add("calpreconditiondesc");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registering the validator here makes its checks run on each submit of this operation.
        e.addValidator(new QuoteStrategySubmitValidator());
    }
}
