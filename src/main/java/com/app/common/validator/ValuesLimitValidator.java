package com.app.common.validator;

public class ValuesLimitValidator extends AbstractValidator {
    @Override
    public ValidatorResult validate(String value, String para) {
        ValidatorResult result = new ValidatorResult();
        result.value = value;
        // Rule is a comma-separated list, e.g. "UC,UC|USC".
        String ruleValue = para; // UC,UC|USC
        try{
            String[] limitArr = ruleValue.split(",");
            String paramValue = value;
            for(String item : limitArr){
                // Whole-item match: value "U" fails against item "UC". A null value throws and
                // fails with its message.
                if(paramValue.equals(item)){ // satisfied one
                    return result;
                }
            }
        }catch (Exception ex){
            result.isSuccess = false;
            result.msg = ex.getMessage();
        }

        result.isSuccess = false;
        return result;
    }
}
