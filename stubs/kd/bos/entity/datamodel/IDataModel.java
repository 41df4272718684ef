// Stand-in for the host platform: the data model of a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/**
 * Declares the form model calls that the stub model AbstractFormDataModel implements.
 */
public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    int getEntryRowCount(String entry);

    int getEntryCurrentRowIndex(String entry);

    int createNewEntryRow(String entry);

    void deleteEntryData(String entry);

    void beginInit();

    void endInit();

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();
}
