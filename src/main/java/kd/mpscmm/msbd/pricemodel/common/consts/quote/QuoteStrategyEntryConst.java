/*
 * Field keys of a quote strategy's entry rows and condition rows, and the field paths to load for
 * them.
 */
package kd.mpscmm.msbd.pricemodel.common.consts.quote;

import java.util.Arrays;
import java.util.List;

public class QuoteStrategyEntryConst {

	public static final String ENTRYENTITY = "entryentity";

	public static final String QUOTESCHEME = "quotescheme";

	public static final String QU_PRECONDITIONDESC = "qu_preconditiondesc";
	
	/**
	 * Maps to "preconditionjson", a different key from QU_PRECONDITION ("qu_precondition"); both
	 * are selected.
	 */
	public static final String QU_PRECONDITION_NEW = "preconditionjson";
	
	public static final String QU_PRECONDITION_TAG = "preconditionjson_tag";
	
	public static final String QU_PRICESOURCEPRECONDESC = "pricesourceprecondesc";
	
	public static final String QU_PRICESOURCEPRECON = "pricesourceprecon";
	
	public static final String QU_PRICESOURCEPRECON_TAG = "pricesourceprecon_tag";

	public static final String QU_PRECONDITION = "qu_precondition";

	public static final String TERMINATIONSIGNDESC = "terminationsigndesc";

	public static final String TERMINATIONSIGN = "terminationsign";

	public static final String CONDITIONENTRYENTITY = "conditionentryentity";

	public static final String QS_PRECONDITIONDESC = "qs_preconditiondesc";

	public static final String QS_PRECONDITION = "qs_precondition";

	public static final String QS_PRECONDITION_TAG = "qs_precondition_tag";

	public static final String QS_QUOTEBILL = "quotebill";

	/**
	 * Returns sixteen paths: four dotted ones such as "entryentity.quotescheme.number" that reach
	 * into the scheme on each entry row, the literal "createorg", and eleven condition and flag
	 * keys; QS_PRECONDITIONDESC, TERMINATIONSIGNDESC and CONDITIONENTRYENTITY are not selected.
	 */
	public static List<String> getSelectorList() {
		return Arrays.asList(ENTRYENTITY + "." + QUOTESCHEME,
				ENTRYENTITY + "." + QUOTESCHEME + ".quoteentity",
				ENTRYENTITY + "." + QUOTESCHEME + ".number",
				ENTRYENTITY + "." + QUOTESCHEME + ".name", "createorg",
				QU_PRECONDITION,QU_PRECONDITIONDESC,QU_PRECONDITION_NEW,QU_PRECONDITION_TAG,QU_PRICESOURCEPRECON,
				QU_PRICESOURCEPRECON_TAG,TERMINATIONSIGN,QS_QUOTEBILL,QS_PRECONDITION,QU_PRICESOURCEPRECONDESC,QS_PRECONDITION_TAG);
	}
}
