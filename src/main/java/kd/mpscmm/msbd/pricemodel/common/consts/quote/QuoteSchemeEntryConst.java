/*
 * Field and control keys of a quote scheme's entry rows, where each row pairs a source sign with a
 * quote sign, plus the subset of them to load.
 */
package kd.mpscmm.msbd.pricemodel.common.consts.quote;

import java.util.Arrays;
import java.util.List;

public class QuoteSchemeEntryConst {

	public static final String ENTRYENTITY = "entryentity";
	
	public static final String SOURCESIGNNAME = "sourcesignname";
	
	public static final String SOURCESIGN = "sourcesign";
	
	public static final String QUOTESIGNNAME = "quotesignname";
	
	public static final String QUOTESIGN = "quotesign";
	
	public static final String FILTERGRIDAP = "filtergridap";
	
	public static final String MATCHFLAG = "matchflag";
	
	public static final String ISSUMDIMENSION = "issumdimension";
	
	public static final String BTNAUTOMATCHFIELD = "btnautomatchfield";
	
	public static final String ADVCONTOOLBARAP = "advcontoolbarap";
	
	/**
	 * Returns six keys: both signs, their two name fields, the match flag and the sum-dimension
	 * flag; the entry, grid, button and toolbar keys are not included, and the list is fixed-size.
	 */
	public static List<String> getSelectorList() {
		return Arrays.asList(
				SOURCESIGN,MATCHFLAG,QUOTESIGN,QUOTESIGNNAME,SOURCESIGNNAME,ISSUMDIMENSION);
	}
}
