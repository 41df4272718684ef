// Stand-in for the host platform: what a validator can see of the running operation.
package kd.bos.entity.validate;

public class ValidateContext {
    private final ValidateResultCollection results;

    public ValidateContext(ValidateResultCollection results) {
        this.results = results;
    }

    public ValidateResultCollection getValidateResults() {
        return results;
    }
}
