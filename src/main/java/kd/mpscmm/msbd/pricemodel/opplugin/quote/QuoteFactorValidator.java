/*
 * Checks quote factor records against their quote bill ("quotebill") in three passes. The first
 * pass counts how often each quote bill key occurs in the current batch. The second pass rejects
 * every entity whose quote bill occurs more than once, and keeps the rest. One query then loads
 * the stored enabled, audited "plat_quotefactor" rows for the kept quote bills. The last pass
 * rejects a kept entity when an audited, enabled record already exists for its quote bill and that
 * stored row is not the entity itself. Each entity needs a non-null "quotebill" whose primary key
 * is a String, because the key is cast directly.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QuoteFactorValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Only the size of each list matters: the list holds the same key once per entity that
        // references that quote bill.
        Map<String, List<String>> recordsByQuoteBill = new HashMap<>(16);
        List<String> uniqueQuoteBills = new ArrayList<>();
        List<String> savedQuoteBills = new ArrayList<>();
        ArrayList<ExtendedDataEntity> extendedDataEntities = new ArrayList<>();
        Map<String, String> savedQuoteBillById = new HashMap<>(16);
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObject quotebill = bill.getDynamicObject("quotebill");
            String pkValue = (String) quotebill.getPkValue();
            //统计相同单据保存数据
            List<String> records = new ArrayList<>();
            if (recordsByQuoteBill.containsKey(pkValue)) {
                records = recordsByQuoteBill.get(pkValue);
            }
            records.add(pkValue);
            recordsByQuoteBill.put(pkValue, records);
        }
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObject quotebill = bill.getDynamicObject("quotebill");
            String pkValue = (String) quotebill.getPkValue();

            List<String> list = recordsByQuoteBill.get(pkValue);
            // For a batch with bills A, A and B, both A entities get this error and only B goes on
            // to the database check.
            if (list.size() > 1) {
                addMessage(data, ResManager.loadKDString("相同取价单据记录，请分别操作", "QuoteFactorValidator_0", "mpscmm-msbd-pricemodel", new Object[0]),
                        ErrorLevel.Error);
            } else {
                uniqueQuoteBills.add(pkValue);
                extendedDataEntities.add(data);
            }
        }
        // The filter keeps stored rows with enable "1" and status "C" that point at one of the
        // kept quote bills. Entities rejected in the second pass are not queried.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        filter.and(new QFilter("quotebill", "in", uniqueQuoteBills));

        DynamicObjectCollection savedFactors = QueryServiceHelper.query("plat_quotefactor", "id,quotebill", new QFilter[]{filter});
        for (DynamicObject dynamicObject : savedFactors) {

            String quotebill = dynamicObject.getString("quotebill");
            String pkValue = dynamicObject.getString("id");
            savedQuoteBills.add(quotebill);
            // Keyed by stored row id, so checkIsCurrent can tell whether an entity is itself one
            // of the rows that were found.
            savedQuoteBillById.put(pkValue, quotebill);
        }

        //非重复提交的保存单据
        String operateKey = getOperateKey();

        for (ExtendedDataEntity data : extendedDataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObject quotebill = bill.getDynamicObject("quotebill");
            String status = bill.getString("status");
            String quoteBillKey = (String) quotebill.getPkValue();
            // An entity that is already in status "C" collides when any audited, enabled record
            // exists for its quote bill, unless it is that record.
            if (StringUtils.equals("C", status) && savedQuoteBills.contains(quoteBillKey)) {
                boolean isCurrent = checkIsCurrent(savedQuoteBillById, data);
                if (!isCurrent) {
                    addMessage(data, ResManager.loadKDString("同一取价单据仅允许存在一条已审核且可用状态的数据",
                            "QuoteFactorValidator_1", "mpscmm-msbd-pricemodel", new Object[0]),
                            ErrorLevel.Error);
                }
            }
            // During the "audit" operation the same collision check runs whatever the entity's
            // current status is. An entity in status "C" that fails can therefore receive the
            // message twice.
            if (StringUtils.equals("audit", operateKey)) {
                if (savedQuoteBills.contains(quoteBillKey)) {
                    boolean isCurrent = checkIsCurrent(savedQuoteBillById, data);
                    if (!isCurrent) {
                        addMessage(data, ResManager.loadKDString("同一取价单据仅允许存在一条已审核且可用状态的数据",
                                "QuoteFactorValidator_1", "mpscmm-msbd-pricemodel", new Object[0]),
                                ErrorLevel.Error);
                    }
                }

            }
        }

    }


    /**
     * Returns true when the entity's id is a key of the map. The map holds ids for every queried
     * quote bill, so the lookup does not check which quote bill the id belongs to.
     */
    private boolean checkIsCurrent(Map<String, String> map, ExtendedDataEntity data) {
        DynamicObject bill = data.getDataEntity();
        return map.containsKey(bill.getString("id"));
    }


}
