// Stand-in for the host platform: base of operation validators.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Holds the batch, operation key and context set by initialize; addMessage records a message under
 * the entity's batch index, at Error level unless a level is given.
 */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private ValidateContext validateContext;

    /** Called by the operation runner before validate. */
    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, ValidateContext validateContext) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.validateContext = validateContext;
    }

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addMessage(ExtendedDataEntity data, String message) {
        addMessage(data, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity data, String message, ErrorLevel level) {
        validateContext.getValidateResults().getMessages().add(new ValidationErrorInfo(data.getDataEntityIndex(), level, message));
    }

    public void addWarningMessage(ExtendedDataEntity data, String message) {
        addMessage(data, message, ErrorLevel.Warning);
    }
}
