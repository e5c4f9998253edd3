/*
 * Outcome of one validation: success flag, message and the checked value.
 */
package com.app.common.validator;

/**
 * @Title: ValidatorResult
 */
public class ValidatorResult{
    public boolean isSuccess = true;
    public String msg = "Success";
    public Object value;
}
