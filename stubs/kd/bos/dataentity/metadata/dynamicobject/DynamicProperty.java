// Stand-in for the host platform: base of every field property, defined from the metadata files.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private final Class<?> propertyType;
    private String name;
    private LocaleString displayName;
    private IDataEntityType parent;
    private String alias;

    public DynamicProperty(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    /** Called once by the metadata loader. */
    public void define(String name, String displayName, IDataEntityType parent, String alias) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.parent = parent;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public String getAlias() {
        return alias;
    }
}
