/*
 * Rejects saving a pricing strategy whose condition descriptions are longer than 2000 characters.
 * For each bill it scans the scheme-order rows (entryentity) for the price-fetch and price-source
 * precondition descriptions. It then scans the calculation-order rows (calentry) for the
 * calculation precondition description. Each oversized field adds one error with a 1-based row
 * number, so one row can yield two errors. Missing or empty collections and empty strings are
 * skipped.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * @description: 保存时：
 * 如果“方案排序”分录行“取价前置条件”字段超长(>2000)，报错提醒（报错内容：“方案排序“分录中第【】行的取价前置条件设置长度超过指定长度，请修改条件）
 * 如果“方案排序”分录行“前置条件”字段超长(>2000)，报错提醒（报错内容：“方案排序“分录中第【】行的价格来源单据前置条件设置长度超过指定长度，请修改条件）
 * 如果“计算排序”分录行“计算前置条件”字段超长(>2000)，报错提醒（报错内容：“计算排序“分录中第【】行的计算策略前置条件设置长度超过指定长度，请修改条件）
 */

public class QuoteStrategySaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            // 校验取价单据方案排序的取价前置条件
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            if(entries!=null&&entries.size()>0){
                for(int i=0;i<entries.size();i++){
                    DynamicObject strategyEntity = entries.get(i);
                    String qu_precondition = strategyEntity.getString("qu_preconditiondesc");
                    // The limit is strict: 2000 characters pass and 2001 fail, where length counts
                    // UTF-16 code units.
                    if(StringUtils.isNotEmpty(qu_precondition) && qu_precondition.length() > 2000){
                        // i + 1 turns the zero-based index into a row number, so entries.get(0) is
                        // reported as row 1.
                        String msg = String.format(ResManager.loadKDString("“方案排序“分录中第%1$s行的取价前置条件设置长度超过指定长度，请修改条件。", "QuoteStrategySaveValidator_0", "mpscmm-msbd-pricemodel"), (i + 1));
                        addMessage(data,msg,ErrorLevel.Error);
                    }
                    String qu_sourcecondition = strategyEntity.getString("pricesourceprecondesc");
                    if(StringUtils.isNotEmpty(qu_sourcecondition) && qu_sourcecondition.length() > 2000){
                        String msg = String.format(ResManager.loadKDString("“方案排序“分录中第%1$s行的价格来源单据前置条件设置长度超过指定长度，请修改条件。", "QuoteStrategySaveValidator_1", "mpscmm-msbd-pricemodel"), (i + 1));
                        addMessage(data,msg,ErrorLevel.Error);
                    }
                }
            }
            // 校验取价单据计算排序的计算前置条件
            DynamicObjectCollection calEntries = bill.getDynamicObjectCollection("calentry");
            if(calEntries!=null&&calEntries.size()>0){
                for(int i=0;i<calEntries.size();i++){
                 DynamicObject calEntry = calEntries.get(i);
                    // Calculation rows are numbered on their own, starting again at 1, separately
                    // from the scheme-order rows.
                    String qu_precondition = calEntry.getString("calpreconditiondesc");
                    if(StringUtils.isNotEmpty(qu_precondition) && qu_precondition.length() > 2000){
                        String msg = String.format(ResManager.loadKDString("“计算排序“分录中第%1$s行的计算策略前置条件设置长度超过指定长度，请修改条件。", "QuoteStrategySaveValidator_2", "mpscmm-msbd-pricemodel"), (i + 1));
                        addMessage(data,msg,ErrorLevel.Error);
                    }
                }
            }
        }
    }

}
