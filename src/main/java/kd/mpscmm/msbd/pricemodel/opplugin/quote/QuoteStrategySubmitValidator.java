/*
 * Validates strategy rows on submit in two passes over the same bills. The first pass requires a
 * terminator description on each scheme-order row that has a quote scheme and on each
 * calculation-order row that has a calculation strategy, and reports 1-based row numbers. The
 * second pass requires at least one row in either collection, with a message chosen by entity
 * name.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

public class QuoteStrategySubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            // 校验取价单据方案排序的终止符是否为空
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            if(entries!=null&&entries.size()>0){
                for(int i=0;i<entries.size();i++){
                    DynamicObject strategyEntity = entries.get(i);
                    DynamicObject quoteScheme = strategyEntity.getDynamicObject("quotescheme");
                    // Rows without a selected scheme are not checked, so they can stay without a
                    // terminator.
                    if(quoteScheme != null){
                        // 若取价方案不为空，则校验终止符
                        String termination = strategyEntity.getString("terminationsigndesc");
                        // The check reads the description text terminationsigndesc, not
                        // terminationsign.
                        if(StringUtils.isEmpty(termination)){
                            String msg = String.format(ResManager.loadKDString("请录入“方案排序“分录”第%s行：“取到价格终止“。", "QuoteStrategySubmitValidator_0", "mpscmm-msbd-pricemodel"), (i + 1));
                            addMessage(data,msg,ErrorLevel.Error);
                        }
                    }
                }
            }
            // 校验取价单据计算排序的终止符是否为空
            DynamicObjectCollection calEntries = bill.getDynamicObjectCollection("calentry");
            if(calEntries!=null&&calEntries.size()>0){
                for(int i=0;i<calEntries.size();i++){
                    DynamicObject calEntry = calEntries.get(i);
                    DynamicObject calStrategy = calEntry.getDynamicObject("calstrategy");
                    if(calStrategy != null){
                        // 若计算策略不为空，则校验终止符
                        String termination = calEntry.getString("quotetermsigndesc");
                        if(StringUtils.isEmpty(termination)){
                            String msg = String.format(ResManager.loadKDString("请录入“计算排序“分录”第%s行：“取到价格终止“。", "QuoteStrategySubmitValidator_1", "mpscmm-msbd-pricemodel"), (i + 1));
                            addMessage(data,msg,ErrorLevel.Error);
                        }
                    }
                }
            }
        }
        // A separate loop, so errors from the first pass do not stop it. A bill whose two
        // collections are both empty gets exactly one error here.
        for (ExtendedDataEntity strategy : dataEntities) {
            DynamicObject bill = strategy.getDataEntity();
            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection calEntry = bill.getDynamicObjectCollection("calentry");
            String name = bill.getDataEntityType().getName();
            if (entryEntity.size() <= 0&&calEntry.size() <= 0 ){
                // For pm_quotestrategy the message asks only for scheme order; any other entity is
                // told that either scheme order or calculation order will do.
                if ("pm_quotestrategy".equals(name)){
                    addMessage(strategy, ResManager.loadKDString("请录入方案排序。","QuoteStrategySubmitValidator_2","mpscmm-msbd-pricemodel"),ErrorLevel.Error);
                }else {
                    addMessage(strategy, ResManager.loadKDString("请录入“方案排序”或“计算排序”。","QuoteStrategySubmitValidator_3","mpscmm-msbd-pricemodel"),ErrorLevel.Error);
                }
            }
        }
    }
}
