// Stand-in for the host platform: a column of a data set and its data type.
package kd.bos.algo;

public class Field {
    private final String name;
    private final Class<?> dataType;

    public Field(String name, Class<?> dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getDataType() {
        return dataType;
    }
}
