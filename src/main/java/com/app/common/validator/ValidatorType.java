package com.app.common.validator;

/**
 * @Title: ValidatorType
 */
public enum ValidatorType {
    /**
     * Constant names serve as factory keys, so renaming one changes the lookup key.
     */
    none,       // no validator
    numberLimit, // validator for comparing number
    valuesLimit // validator for check whether contains in restrict values
}
