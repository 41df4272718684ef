/*
 * Reports, on unaudit, the other bills that still reference a pricing scheme. validate chooses the
 * message level from the shared validate context: if earlier validators already recorded errors,
 * each reference is reported as an error; otherwise it is a warning asking whether to continue.
 * check fetches every reference to the bill and reports each referencing bill's display name once.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 取价方案单据反审核操作校验类
 * */

public class QuoteSchemeUnAuditValidator extends AbstractValidator {

    @Override
    public void validate() {

        if(this.getValidateContext() != null && this.getValidateContext().getValidateResults() != null
                && this.getValidateContext().getValidateResults().errorSize()>0){
            // 已存在校验错误时，引用提示以错误级别报出
            for(ExtendedDataEntity data : this.dataEntities){
                // 校验引用
                check(data, false);
            }
        }
        else{
            for(ExtendedDataEntity data : this.dataEntities){
                // 校验引用
                check(data, true);
            }
        }
    }

    private void check(ExtendedDataEntity data, boolean isWarning){
        // @param data 业务对象实体数据
        // @param isWarning 是否警告
        DynamicObject bill = data.getDataEntity();
        // The bill's entity type is cast to BasedataEntityType before the reference lookup, so the
        // bill must be base data.
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        // 获取所有引用单据清单
        List<BaseDataRefenceKey> allRefList = checker.getAllRefs((BasedataEntityType)bill.getDataEntityType(), bill.getPkValue());
        // 声明存储清单元素列表
        Map<String, String> uniqueName = new HashMap<String, String>(16);
        for(BaseDataRefenceKey baseData : allRefList){
            // 获取业务对象
            String refEntityKey =baseData.getRefEntityKey();
            MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refEntityKey);
            String billName = refMainType.getDisplayName().toString();

            // 过滤单据重名
            String check = uniqueName.get(billName);
            if(check == null){
                uniqueName.put(billName, billName);
                // A warning lets the user confirm and continue; addMessage in the other branch
                // records an error instead.
                if(isWarning){
                    addWarningMessage(data,String.format(ResManager.loadKDString("该取价方案已被[%s]引用，是否继续修改？", "QuoteSchemeUnAuditValidator_0", "mpscmm-msbd-pricemodel"),billName));
                }else {
                    addMessage(data,String.format(ResManager.loadKDString("该取价方案已被[%s]引用。", "QuoteSchemeUnAuditValidator_1", "mpscmm-msbd-pricemodel"),billName));
                }
            }
        }
    }
}
