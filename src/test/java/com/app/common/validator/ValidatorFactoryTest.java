/*
 * Tests the validators that ValidatorFactory returns by name. "numberLimit" checks a number
 * against an interval whose square or round brackets make each end closed or open. "valuesLimit"
 * checks a value against a comma-separated list of whole entries. Once a name has a validator, a
 * second addValidator under that name is ignored.
 */
package com.app.common.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorFactoryTest {

	/**
	 * Looks up the validator, runs it and keeps only the success flag.
	 */
	private static boolean valid(String name, String value, String rule) {
		return ValidatorFactory.getValidator(name).validate(value, rule).isSuccess;
	}

	@Test
	public void numberLimitKeepsEachBorderAsWritten() {
		// With "[1, 1000)", 1 and 999.5 pass while 1000 and 0 fail. With "(1, 1000]" the ends
		// swap, so 1 fails and 1000 passes.
		assertTrue(valid("numberLimit", "1", "[1, 1000)"));
		assertTrue(valid("numberLimit", "999.5", "[1, 1000)"));
		assertFalse(valid("numberLimit", "1000", "[1, 1000)"));
		assertFalse(valid("numberLimit", "0", "[1, 1000)"));
		assertFalse(valid("numberLimit", "1", "(1, 1000]"));
		assertTrue(valid("numberLimit", "1000", "(1, 1000]"));
	}

	@Test
	public void numberLimitFailsOnWhatIsNotARangeOrNumber() {
		// A rule with one bound is not a range, so the result fails and its msg is not "Success".
		ValidatorResult result = ValidatorFactory.getValidator("numberLimit").validate("5", "[1]");
		assertFalse(result.isSuccess);
		assertNotEquals("Success", result.msg);
		assertFalse(valid("numberLimit", "abc", "[1, 1000)"));
	}

	@Test
	public void valuesLimitAcceptsOnlyListedValues() {
		// "|" does not split entries, so "UC|USC" matches as one entry, while the prefix "U" and
		// the empty value fail.
		assertTrue(valid("valuesLimit", "UC", "UC,UC|USC"));
		assertTrue(valid("valuesLimit", "UC|USC", "UC,UC|USC"));
		assertFalse(valid("valuesLimit", "XX", "UC,UC|USC"));
		assertFalse(valid("valuesLimit", "U", "UC,UC|USC"));
		assertFalse(valid("valuesLimit", "", "UC,UC|USC"));
	}

	@Test
	public void addValidatorKeepsTheFirstOne() {
		IValidator always = (value, rule) -> new ValidatorResult();
		IValidator other = (value, rule) -> new ValidatorResult();
		ValidatorFactory.addValidator("always", always);
		ValidatorFactory.addValidator("always", other);
		ValidatorFactory.addValidator("numberLimit", other);
		assertSame(always, ValidatorFactory.getValidator("always"));
		assertFalse(valid("numberLimit", "0", "[1, 2]"));
	}
}
