/*
 * Validates quote scheme bills that use the configured ("选配映射") match operator. A bill is skipped
 * unless both "pricesourceentity" and "quoteentity" are set. conditionCheck checks the field types
 * of the condition rows that use the configured operator. fieldBigDecimalCheck runs only when
 * isConfigure finds at least one such row, and then requires every filled result mapping field to
 * be a BigDecimal property of the price source entity. Field types are looked up in entity
 * metadata through MetadataServiceHelper.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.DataSetHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.advanceprice.AdvancedPricingHelper;
import kd.mpscmm.msbd.pricemodel.common.enums.OperatorEnum;

public class QuoteSchemeConfigureSubmitValidator extends AbstractValidator {
    private static final Log logger = LogFactory.getLog(QuoteSchemeConfigureSubmitValidator.class);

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
        // Both checks run for the same bill, so a bill can collect condition and result errors
        // together.
        conditionCheck(data, bill);
        fieldBigDecimalCheck(data, bill);
    }

    private void fieldBigDecimalCheck(ExtendedDataEntity data, DynamicObject bill) {
        if (!isConfigure(bill)){return;}
        // 结果映射分录校验
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryresult");
        // A bill with no result rows passes the numeric check even when it uses the configured
        // operator.
        if(entries==null||entries.size()<=0){
            return;
        }
        String sourceEntity = bill.getDynamicObject("pricesourceentity").getString("number");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(sourceEntity);
        for(DynamicObject entry:entries){
            String sourceSign=entry.getString("sourcesignr");
            if(StringUtils.isEmpty(sourceSign)){continue;}
            // The stored sign is converted with the source entity type before lookup, because
            // getAllFields is keyed by the converted name.
            sourceSign=AdvancedPricingHelper.subEntryField(sourceSign, dataEntityType);
            Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
            IDataEntityProperty iDataEntityProperty = allFields.get(sourceSign);
            // 仅支持数值类型字段
            if(iDataEntityProperty==null){
                addMessage(data, ResManager.loadKDString("选配映射的取价方案只支持数值类型的“价格来源字段”作为取价结果。",
                        "QuoteSchemeConfigureSubmitValidator_0",
                        "mpscmm-msbd-pricemodel", new Object[0]), ErrorLevel.Error);
                continue;
            }
            Class<?> type = iDataEntityProperty.getPropertyType();
            // Only properties whose type is BigDecimal or a subclass of it pass. Each failing row
            // adds its own message.
            if(type!=null && BigDecimal.class.isAssignableFrom(type)){
                continue;
            }
            addMessage(data, ResManager.loadKDString("选配映射的取价方案只支持数值类型的“价格来源字段”作为取价结果。",
                    "QuoteSchemeConfigureSubmitValidator_0",
                    "mpscmm-msbd-pricemodel", new Object[0]), ErrorLevel.Error);
        }
    }

    private void conditionCheck(ExtendedDataEntity data, DynamicObject bill) {
        // The "entryentity" collection must be present, because its size is read without a null
        // check.
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < collection.size(); i++) {
            boolean isCheck = false;
            boolean isCheckSource = false;
            DynamicObject row = collection.get(i);
            String sourceSign = row.getString("sourcesign");
            String matchFlag = row.getString("matchflag");
            String quoteSign = row.getString("quotesign");
            if(OperatorEnum.CONFIGURED.getValue().equals(matchFlag)){
                if(bill.getDynamicObject("quoteentity") != null && StringUtils.isNotEmpty(quoteSign)){
                    String number = bill.getDynamicObject("quoteentity").getString("number");
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(number);
                    // A quote field passes only if it is base data that references
                    // "bd_configuredcode". Any other property type fails, and so does a null
                    // property, because it falls into the else branch.
                    IDataEntityProperty currentProp = DataSetHelper.findPropertys(dataEntityType, quoteSign);
                    if(currentProp instanceof BasedataProp){
                        if(!"bd_configuredcode".equals(((BasedataProp)currentProp).getBaseEntityId())){
                            isCheck = true;
                        }
                    }else {
                        isCheck = true;
                    }
                    if(isCheck){
                        addMessage(data, ResManager.loadKDString("取价条件映射分录的比较符为“选配映射”时，取价单据字段请选择“配置号”字段。",
                                "QuoteSchemeConfigureSubmitValidator_1", "mpscmm-msbd-pricemodel",
                                new Object[0]), ErrorLevel.Error);
                    }
                }
                if(bill.getDynamicObject("pricesourceentity") != null && StringUtils.isNotEmpty(sourceSign)){
                    String number = bill.getDynamicObject("pricesourceentity").getString("number");
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(number);
                    IDataEntityProperty currentProp = DataSetHelper.findPropertys(dataEntityType, sourceSign);
                    // A source field passes if it is base data that references
                    // "pdm_featuredefinition", or a text property whose parent is not named
                    // "pdm_featuredefinition". Anything else fails, including a null property.
                    if(currentProp instanceof BasedataProp){
                        if(!"pdm_featuredefinition".equals(((BasedataProp)currentProp).getBaseEntityId())){
                            isCheckSource = true;
                        }
                    }else if(currentProp instanceof TextProp){
                        if("pdm_featuredefinition".equals(currentProp.getParent().getName())){
                            isCheckSource = true;
                        }
                    }else {
                        isCheckSource = true;
                    }
                    if(isCheckSource){
                        addMessage(data, ResManager.loadKDString("取价条件映射分录的比较符为“选配映射”时，价格来源字段请选择“特征定义”字段或字符型字段。",
                                "QuoteSchemeConfigureSubmitValidator_2", "mpscmm-msbd-pricemodel",
                                new Object[0]), ErrorLevel.Error);
                    }
                }
                // The loop stops at the first configured row that fails either check, so each bill
                // gets at most one message of each kind from this method.
                if(isCheck || isCheckSource){
                    break;
                }
            }
        }
    }

    /**
     * Returns true as soon as any condition row uses the configured operator. A missing or empty
     * "entryentity" returns false.
     */
    private boolean isConfigure(DynamicObject bill) {
        // 取价条件映射分录校验
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        if(entries == null || entries.size() <= 0){
            return false;
        }
        for(DynamicObject entry : entries){
            String matchFlag = entry.getString("matchflag");
            if(OperatorEnum.CONFIGURED.getValue().equals(matchFlag)){
                return true;
            }
        }
        return false;
    }
}
