package com.app.common.validator;

/**
 * @Title: AbstractValidator
 * @Description: validate abstract class and base functions for derived validate class
 */
public abstract class AbstractValidator implements IValidator {
    /**
     * Error code for validate
     */
    protected static final String errorCode = "1003";
    /**
     * Contain Symbol flag
     */
    protected static final String rangeRegex= "\\[|\\]|\\(|\\)";

    /**
     * remove Contain Symbol
     * @param target
     * @return
     */
    final String removeRangeFlag(String target){
        // Null gives an empty string, not an exception. Every bracket and parenthesis anywhere is
        // stripped, so "[1, 1000)" becomes "1, 1000".
        if(target == null){
            return "";
        }
        return target.replaceAll(rangeRegex, "");
    }
}
