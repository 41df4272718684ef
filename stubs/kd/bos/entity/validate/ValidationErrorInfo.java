// Stand-in for the host platform: one validation message about one data entity of the batch.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    private final int dataEntityIndex;
    private final ErrorLevel level;
    private final String message;

    public ValidationErrorInfo(int dataEntityIndex, ErrorLevel level, String message) {
        this.dataEntityIndex = dataEntityIndex;
        this.level = level;
        this.message = message;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + ": " + message;
    }
}
