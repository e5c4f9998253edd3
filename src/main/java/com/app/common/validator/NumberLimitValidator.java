package com.app.common.validator;

import java.math.BigDecimal;

/**
 * @Title: NumberLimitValidator
 * @Description: check number whether should in right border
 */
public class NumberLimitValidator extends AbstractValidator {

    @Override
    public ValidatorResult validate(String value, String para){
        ValidatorResult result = new ValidatorResult();
        result.value = value;
        String paramValue = value;
        try {

            String ruleValue = para; // e.g. "[1, 1000]", "(1, 1000]"

            // default not contain border
            boolean leftContains = false,rightContains = false;
            // Border flags must be read before removeRangeFlag strips the brackets. Any other
            // first or last character counts as exclusive.
            if(ruleValue.startsWith("[")){
                leftContains = true;
            }
            if(ruleValue.endsWith("]")){
                rightContains = true;
            }
            ruleValue = removeRangeFlag(ruleValue);
            // Needs at least two comma-separated numbers; extra parts are ignored. A missing part
            // or non-numeric text throws into the catch below.
            String[] valueArr = ruleValue.split(",");
            // compareTo ignores scale, so "1.0" and "1" compare equal.
            BigDecimal min = new BigDecimal(valueArr[0].trim());
            BigDecimal max = new BigDecimal(valueArr[1].trim());
            BigDecimal paramDecimal = new BigDecimal(paramValue);
            // paramValue should be in range[min, max]
            if(leftContains && rightContains) {
                if (min.compareTo(paramDecimal) > 0 || max.compareTo(paramDecimal) < 0) {// paramValue should be in range[min, max]
                    result.isSuccess = false;
                }
            }
            // paramValue should be in range[min, max)
            else if( leftContains && !rightContains){
                if (min.compareTo(paramDecimal) > 0 || max.compareTo(paramDecimal) <= 0) {

                    result.isSuccess = false;
                }
            }
            // paramValue should be in range(min, max]
            else if(!leftContains && rightContains){
                if (min.compareTo(paramDecimal) >= 0 || max.compareTo(paramDecimal) < 0) {
                    result.isSuccess = false;
                }
            }
            // paramValue should be in range (min, max)
            else{
                if (min.compareTo(paramDecimal) >= 0 || max.compareTo(paramDecimal) <= 0) {
                    result.isSuccess = false;
                }
            }

        } catch (Exception e) {
            result.isSuccess = false;
            result.msg = e.getMessage();
        }

        return result;
    }
}
