package com.app.common.validator;

/**
 * @Title: IValidator
 * @Description: validate interface
 */
public interface IValidator {
    /**
     * validate value by validate param
     * @param value input value
     * @param para validate param
     * @return
     */
    public ValidatorResult validate(String value, String para);
}
