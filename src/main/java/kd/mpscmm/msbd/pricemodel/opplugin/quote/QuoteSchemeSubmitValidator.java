/*
 * Checks a pricing scheme on submit against its price-source entity and its quote entity, and adds
 * errors per bill without stopping the batch. validate passes each bill to addMessage(data, bill),
 * which skips bills that lack either entity. It then runs three independent checks in order: type
 * matching in the condition mapping, type matching in the result mapping, and the per-row rules
 * for scheme group price. The two type checks learn each entity's field types by querying it with
 * a filter that is always false, so they read only column metadata and fetch no rows. All messages
 * attach to the same ExtendedDataEntity, so one bill can collect several errors.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.pricemodel.business.helper.advanceprice.AdvancedPricingHelper;
import kd.mpscmm.msbd.pricemodel.common.enums.OperatorEnum;

/**
 * 校验规则：
 * 1、取价条件映射分录存在“价格来源字段”和“取价单据字段”类型不匹配，提交失败
 * 2、取价结果映射分录存在“价格来源字段”和“取价单据字段”类型不匹配，提交失败
 * 3、“取价结果映射”分录中作为方案组价格为是的，[价格来源字段]必须选择数值类型
 * 4、“取价结果映射”分录中作为方案组价格为否的，[取价单据字段]必须填写
 */
public class QuoteSchemeSubmitValidator extends AbstractValidator {

    /**
     * Used only to log when a type-check query or comparison throws.
     */
    private static final Log logger = LogFactory.getLog(QuoteSchemeSubmitValidator.class);

    /**
     * Examines every bill in the batch, since problems are recorded on each ExtendedDataEntity
     * instead of being thrown.
     */
    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            addMessage(data, bill);
        }
    }

    /**
     * Overload of the inherited addMessage that takes the bill instead of a message string and
     * only dispatches. Every check below resolves field keys against these two entities, so both
     * must be set.
     */
    private void addMessage(ExtendedDataEntity data, DynamicObject bill) {
        // 价格来源单据或取价单据为空，则不做校验
        DynamicObject sourceEntity = bill.getDynamicObject("pricesourceentity");
        if (sourceEntity == null) {
            return;
        }
        DynamicObject quoteEntity = bill.getDynamicObject("quoteentity");
        if (quoteEntity == null) {
            return;
        }
        // 取价条件映射分录
        conditionTypeCheck(data, bill);
        // 取价结果映射分录
        resultTypeCheck(data, bill);
        // 校验取价结果映射分录：方案组价格的来源字段须为数值类型，其余行须填写取价单据字段
        fieldBigDecimalCheck(data, bill);
    }

    /**
     * Walks the result-mapping rows with a 1-based counter. A row flagged as scheme group price
     * must point at a source field whose property type is BigDecimal or a subclass of it. A row
     * that is not flagged must name a quote-bill field. A flagged row with an empty source field
     * passes unchecked.
     */
    private void fieldBigDecimalCheck(ExtendedDataEntity data, DynamicObject bill) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryresult");
        if (entries == null || entries.size() <= 0) {
            return;
        }
        String sourceEntityNumber = bill.getDynamicObject("pricesourceentity").getString("number");
        // The price-source entity's metadata is loaded once and reused for every row.
        MainEntityType sourceEntityType = MetadataServiceHelper.getDataEntityType(sourceEntityNumber);
        // 行号流水
        int i = 0;
        for (DynamicObject entry : entries) {
            // Incremented before use, so the first row reports as row 1 and the third as row 3.
            i++;
            // 作为方案组价格
            boolean schemeGroupPrice = entry.getBoolean("schemegroupprice");
            if (schemeGroupPrice){
                String sourceSign = entry.getString("sourcesignr");
                if (StringUtils.isNotEmpty(sourceSign)){
                    // The stored key is first passed through AdvancedPricingHelper.subEntryField
                    // with the entity type, and getAllFields is looked up with that result, not
                    // with the raw key.
                    sourceSign = AdvancedPricingHelper.subEntryField(sourceSign,sourceEntityType);
                    Map<String, IDataEntityProperty> properties = sourceEntityType.getAllFields();
                    IDataEntityProperty field = properties.get(sourceSign);
                    // A key that resolves to no field of the source entity gets the same
                    // numeric-type error as a field that is not numeric.
                    if (field == null) {
                        // 价格来源实体中找不到该字段
                        addMessage(data, ResManager.loadKDString("请选择数值类型的“价格来源字段”配置为”作为方案组价格“。",
                                "QuoteSchemeSubmitValidator_3",
                                "mpscmm-msbd-pricemodel"), ErrorLevel.Error);
                    }else {
                        Class<?> type = field.getPropertyType();
                        // isAssignableFrom accepts BigDecimal and its subclasses; a null property
                        // type counts as not numeric.
                        if (type == null || !BigDecimal.class.isAssignableFrom(type)) {
                            // 字段不是数值类型
                            addMessage(data, ResManager.loadKDString("请选择数值类型的“价格来源字段”配置为”作为方案组价格“。",
                                    "QuoteSchemeSubmitValidator_3",
                                    "mpscmm-msbd-pricemodel"), ErrorLevel.Error);
                        }
                    }
                }
            }else {
                String fieldKey = entry.getString("quotesignr");
                // Unlike the numeric-type error, this message carries the row number, e.g. "row 2"
                // for the second entry.
                if (StringUtils.isEmpty(fieldKey)) {
                    String errorMsg = String.format(ResManager.loadKDString("请填写“取价结果映射分录”第%1$s行：“取价单据字段”。",
                            "QuoteSchemeSubmitValidator_4", "mpscmm-msbd-pricemodel"), i);
                    addMessage(data, errorMsg, ErrorLevel.Error);
                }
            }
        }
    }

    /**
     * Collects, in entry order, the source and quote field keys of each condition row where both
     * keys are filled and the match flag is not OperatorEnum.CONFIGURED. It then compares the two
     * fields' data types pair by pair. Both lists grow together, so index j in one belongs to the
     * same row as index j in the other.
     */
    private void conditionTypeCheck(ExtendedDataEntity data, DynamicObject bill) {
        // 取价条件映射分录的字段集合
        List<String> priceSourceConditionFields = new ArrayList<>(16);
        List<String> quoteConditionFields = new ArrayList<>(16);
        // 取价条件映射分录
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (DynamicObject entry : entries) {
            String sourceSign = entry.getString("sourcesign");
            String quoteSign = entry.getString("quotesign");
            String matchFlag = entry.getString("matchflag");
            if (StringUtils.isNotEmpty(sourceSign) && StringUtils.isNotEmpty(quoteSign)){
                // 匹配标识为已配置的行不参与类型比较
                if (!OperatorEnum.CONFIGURED.getValue().equals(matchFlag)){
                    priceSourceConditionFields.add(sourceSign);
                    quoteConditionFields.add(quoteSign);
                }
            }
        }
        // 价格来源实体类型字段size、类型比较
        try {
            // With no qualifying rows there is nothing to compare and no query is issued.
            if (priceSourceConditionFields.size() > 0){
                // 价格来源单据结构
                try (DataSet priceSourceDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                        bill.getDynamicObject("pricesourceentity").getString("number"),
                        String.join(",", priceSourceConditionFields),
                        new QFilter[]{QFilter.of("1!=1")}, "id");
                // 取价单据结构
                DataSet quoteEntityDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                        bill.getDynamicObject("quoteentity").getString("number"),
                        String.join(",", quoteConditionFields),
                        new QFilter[]{QFilter.of("1!=1")}, "id")) {
                // Both queries select the listed keys under the filter "1!=1", which matches no
                // row, so only the row metadata is used. The metadata fields follow the select
                // order, which keeps field j of each set tied to the same mapping row.
                Field[] priceSourceFieldArray = priceSourceDataSet.getRowMeta().getFields();
                Field[] quoteFieldArray = quoteEntityDataSet.getRowMeta().getFields();
                // Loops over the source field count; the first mismatch adds a single error and
                // returns, so later rows are not examined.
                for (int j = 0; j < priceSourceFieldArray.length; j++) {
                    Field priceSourceField = priceSourceFieldArray[j];
                    Field quoteField = quoteFieldArray[j];
                    // Compares the DataType values with equals, so a decimal source field mapped
                    // to a text quote field fails.
                    if (!priceSourceField.getDataType().equals(quoteField.getDataType())) {
                        addMessage(data,ResManager.loadKDString("取价条件映射分录存在“价格来源字段”和“取价单据字段”类型不匹配。",
                                "QuoteSchemeSubmitValidator_1",
                                "mpscmm-msbd-pricemodel"), ErrorLevel.Error);
                        return;
                    }
                }
                }
            }
        } catch (Exception e) {
            // Any exception while querying or comparing is logged at info level and ends this
            // check without a message; the checks after it still run.
            logger.info("dynamicform exists");
            return;
        }
    }


    /**
     * Does the same pair-by-pair type comparison as conditionTypeCheck, but over the
     * result-mapping rows. A row qualifies whenever both sourcesignr and quotesignr are filled;
     * there is no match-flag filter.
     */
    private void resultTypeCheck(ExtendedDataEntity data, DynamicObject bill) {
        // 取价结果映射分录的字段集合
        List<String> priceSourceFields = new ArrayList<>(16);
        List<String> quoteFields = new ArrayList<>(16);
        // 取价结果映射分录
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryresult");
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (DynamicObject entry : entries) {
            String sourceSignr = entry.getString("sourcesignr");
            String quoteSignr = entry.getString("quotesignr");
            if (StringUtils.isNotEmpty(sourceSignr) && StringUtils.isNotEmpty(quoteSignr)){
                priceSourceFields.add(sourceSignr);
                quoteFields.add(quoteSignr);
            }
        }
        // 价格来源实体类型字段size、类型比较
        try {
            if (priceSourceFields.size() > 0){
                // 价格来源单据结构
                try (DataSet priceSourceDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                        bill.getDynamicObject("pricesourceentity").getString("number"),
                        String.join(",", priceSourceFields),
                        new QFilter[]{QFilter.of("1!=1")}, "id");
                // 取价单据结构
                DataSet quoteEntityDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                        bill.getDynamicObject("quoteentity").getString("number"),
                        String.join(",", quoteFields),
                        new QFilter[]{QFilter.of("1!=1")}, "id")) {
                // The select order keeps the two field arrays aligned by mapping row, as in the
                // condition check.
                Field[] priceSourceFieldArray = priceSourceDataSet.getRowMeta().getFields();
                Field[] quoteFieldArray = quoteEntityDataSet.getRowMeta().getFields();
                for (int j = 0; j < priceSourceFieldArray.length; j++) {
                    Field priceSourceField = priceSourceFieldArray[j];
                    Field quoteField = quoteFieldArray[j];
                    // The first mismatch adds one error and stops the comparison.
                    if (!priceSourceField.getDataType().equals(quoteField.getDataType())) {
                        addMessage(data,ResManager.loadKDString("取价结果映射分录存在“价格来源字段”和“取价单据字段”类型不匹配。",
                                "QuoteSchemeSubmitValidator_2",
                                "mpscmm-msbd-pricemodel"), ErrorLevel.Error);
                        return;
                    }
                }
                }
            }
        } catch (Exception e) {
            // Failures are handled as in conditionTypeCheck: logged, then swallowed.
            logger.info("dynamicform exists");
            return;
        }
    }

}
