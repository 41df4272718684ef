/*
 * Checks the price source field ("sourcesign") in the "entryentity" condition rows of a quote
 * scheme bill. A bill is skipped unless both "pricesourceentity" and "quoteentity" are set.
 * QuoteExtHelper.isReplaceQuote chooses between two rules. When it returns false, every row must
 * have a source field. When it returns true, at least one row must have one.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.pricemodel.business.helper.quote.QuoteExtHelper;
import kd.mpscmm.msbd.pricemodel.business.pojo.quote.QuoteSchemeInfo;

public class QuoteSchemeExtSubmitValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(QuoteSchemeExtSubmitValidator.class);

    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            addMessage(data, bill);
        }
    }

    private void addMessage(ExtendedDataEntity data, DynamicObject bill) {
        if (bill.getDynamicObject("pricesourceentity") == null){
            return;
        }
        if (bill.getDynamicObject("quoteentity") == null){
            return;
        }
        QuoteSchemeInfo quoteSchemeInfo = new QuoteSchemeInfo();
        // The mode is decided from a newly constructed QuoteSchemeInfo, not from the bill's own
        // data.
        boolean isReplace = QuoteExtHelper.isReplaceQuote(quoteSchemeInfo);
        if(!isReplace) {
            entryMustInputCheck(data, bill);
            return;
        }
        // 替换模式下至少需要一行已填写价格来源字段的条件
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryentity");
        int countEmpty = 0;
        for (int i = 0; collection!=null && i < collection.size(); i++) {
            if(StringUtils.isEmpty(collection.get(i).getString("sourcesign"))){
                countEmpty++;
            }
        }
        // An empty collection also triggers the error, because a count of 0 equals a size of 0. A
        // null collection adds no message.
        if(collection!=null && countEmpty==collection.size()){
            this.addMessage(data, ResManager.loadKDString("请在“取价条件映射分录”中至少完整维护物料字段条件。",
                    "QuoteSchemeExtSubmitValidator_2", "mpscmm-msbd-pricemodel",
                    new Object[0]), ErrorLevel.Error);
        }
    }

    /**
     * Adds one message for each row with an empty source field. Row numbers are 1-based, so the
     * row at index 2 is reported as row 3.
     */
    private void entryMustInputCheck(ExtendedDataEntity data, DynamicObject bill) {
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; collection!=null && i < collection.size(); i++) {
            if(StringUtils.isEmpty(collection.get(i).getString("sourcesign"))){
                String message = String.format(ResManager.loadKDString("请填写“取价条件映射分录”第%1$s行：“价格来源字段”。",
                        "QuoteSchemeExtSubmitValidator_0", "mpscmm-msbd-pricemodel",
                        new Object[0]), i + 1);
                this.addMessage(data, message, ErrorLevel.Error);
            }
        }
    }
    /**
     * Applies the same per-row rule to the "entryresult" rows and their "sourcesignr" field, with
     * 1-based row numbers in the message.
     */
    private void resultEntryMustInputCheck(ExtendedDataEntity data, DynamicObject bill) {
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryresult");
        for (int i = 0; collection!=null && i < collection.size(); i++) {
            if(StringUtils.isEmpty(collection.get(i).getString("sourcesignr"))){
                String message = String.format(ResManager.loadKDString("请填写“取价结果映射分录”第%1$s行：“价格来源字段”。",
                        "QuoteSchemeExtSubmitValidator_1", "mpscmm-msbd-pricemodel",
                        new Object[0]), i + 1);
                this.addMessage(data, message, ErrorLevel.Error);
            }
        }
    }
}
