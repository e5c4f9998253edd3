package com.app.common.validator;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Title: ValidatorFactory
 * @Description: factory to hold validator container. when add into static code block if you want to add one new validator manually.
 */
public class ValidatorFactory {
    /**
     * Keys are ValidatorType names. "none" has no entry, so looking it up returns null.
     */
    private static final ConcurrentHashMap<String,IValidator> hmValidator = new ConcurrentHashMap<>();
    static{
        hmValidator.put(ValidatorType.numberLimit.toString(),new NumberLimitValidator());
        hmValidator.put(ValidatorType.valuesLimit.toString(),new ValuesLimitValidator());
    }

    public static IValidator getValidator(String name){
        return hmValidator.get(name);
    }
    public static void addValidator(String name, IValidator validator){
        // First registration wins: built-in validators and earlier entries are never replaced.
        hmValidator.putIfAbsent(name,validator);
    }
}
