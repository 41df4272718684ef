/*
 * Shared string and char constants for filter expressions, key splitting and decimal patterns;
 * every member is static final, and four prefixes are built once from SPLIT when the class loads.
 */
package kd.mpscmm.msbd.pricemodel.common.consts;

public class PriceConst {

	public static final String ZERO = "0";
	
	public static final String EXP_EQ = "1=1";

	public static final String EXP_NE = "1!=1";

	public static final String IS_NULL = "is null";

	public static final String IS_NOT_NULL = "is not null";

	public static final String SPLIT_NUMBER = ",";

	public static final String SPLIT_NUMBER_SBC = "，";
	
	/**
	 * Regex-escaped dot for String.split, where a bare "." would match any character.
	 */
	public static final String SPLIT_DONT = "\\.";

	public static final char DONT = '.';

	public static final String SPLIT = "__";
	
	public static final String RESULT_SPLIT = "$$";
	
	/**
	 * Regex form of RESULT_SPLIT: "$" is an end anchor in a pattern, so both signs are escaped to
	 * split on the literal "$$".
	 */
	public static final String REGEX_SPLIT = "\\$\\$";
	
	/**
	 * Built as "LEFT" plus SPLIT, giving "LEFT__"; RIGHT, RESULT and LOG follow the same rule.
	 */
	public static final String LEFT = new StringBuffer("LEFT").append(SPLIT).toString();
	
	public static final String RIGHT = new StringBuffer("RIGHT").append(SPLIT).toString();
	
	public static final String RESULT = new StringBuffer("RESULT").append(SPLIT).toString();
	
	public static final String LOG = new StringBuffer("LOG").append(SPLIT).toString();
	
	public static final String COLON = ":";
	
	public static final String SLANTING = "/";
	
	public static final String LEFT_BRACKET = "(";
	
	public static final String RIGHT_BRACKET = ")";
	
	public static final String SPACE = " ";
	
	public static final String EMPTY_STRING = "";

	/**
	 * Pattern with ten fixed fractional digits; DECIMAL_DEFAULT_FORMAT keeps four.
	 */
	public static final String DECIMAL_FORMAT = "0.0000000000";

	public static final String DECIMAL_DEFAULT_FORMAT = "0.0000";

	public static final String MINUS_FLAG = "-";
}
