// Stand-in for the host platform: the messages of an operation so far.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidationErrorInfo> messages = new ArrayList<>();

    public int errorSize() {
        return (int) messages.stream().filter(m -> m.getLevel() == ErrorLevel.Error).count();
    }

    public List<ValidationErrorInfo> getMessages() {
        return messages;
    }
}
