// Stand-in for the host platform: which fields a field tree offers (matched classes or a matched property, physical only, primary key).
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public class PropTreeBuildOption {
    private final List<Class<?>> matchedClassTypes = new ArrayList<>();
    private IDataEntityProperty matchedProperty;
    private boolean includePKField;
    private boolean onlyPhysicsField;

    public PropTreeBuildOption() {
        this(null, null);
    }

    /** The callers exclude no property, so excludedProps is not read. */
    public PropTreeBuildOption(Set<String> excludedProps, Class<?> matchedClassType) {
        if (matchedClassType != null) {
            matchedClassTypes.add(matchedClassType);
        }
    }

    public void addMatchedClassTypes(Class<?> type) {
        matchedClassTypes.add(type);
    }

    protected void setMatchedProperty(IDataEntityProperty property) {
        this.matchedProperty = property;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }

    public boolean isOnlyPhysicsField() {
        return onlyPhysicsField;
    }

    /** Whether a field may be offered: of a matched class, of the matched property's kind. */
    public boolean matches(IDataEntityProperty p) {
        if (!matchedClassTypes.isEmpty() && !matchedClassTypes.contains(p.getClass())) {
            return false;
        }
        return matchedProperty == null || matchedProperty.getClass() == p.getClass() && (!(p instanceof BasedataProp)
                || ((BasedataProp) p).getBaseEntityId().equals(((BasedataProp) matchedProperty).getBaseEntityId()));
    }
}
