/*
 * Rejects a record whose "entryentity" rows repeat a non-empty "quotefactorname" value. Each data
 * entity in the batch is checked on its own, and a shared name set is emptied between entities. A
 * message is added for every repeat after the first, so a name that appears three times in one
 * record produces two errors. Rows with an empty name are never compared.
 */
package kd.mpscmm.msbd.pricemodel.opplugin.quote;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

public class QuoteFactorSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        Set<String> quoteFactorNames = new HashSet<>();

        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject dataEntity = data.getDataEntity();

            DynamicObjectCollection entryentity = (DynamicObjectCollection) dataEntity.get("entryentity");
            Iterator<DynamicObject> iterator = entryentity.iterator();
            while (iterator.hasNext()) {
                DynamicObject row = iterator.next();
                String quoteFactorName = row.getString("quotefactorname");
                if (StringUtils.isEmpty(quoteFactorName)) {
                    continue;
                }
                if (quoteFactorNames.contains(quoteFactorName)) {
                    this.addMessage(data, ResManager.loadKDString("字段明细存在重复条目，请检查", "QuoteFactorSubmitValidator_0", "mpscmm-msbd-pricemodel",
                            new Object[0]), ErrorLevel.Error);
                }
                quoteFactorNames.add(quoteFactorName);
            }
            // Clearing here keeps the comparison inside one record, so two records that use the
            // same factor name do not flag each other.
            quoteFactorNames.clear();

        }

    }
}
