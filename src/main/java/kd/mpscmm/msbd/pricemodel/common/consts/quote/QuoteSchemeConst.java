/*
 * Field keys of a quote scheme record and the subset of them to load.
 */
package kd.mpscmm.msbd.pricemodel.common.consts.quote;

import java.util.Arrays;
import java.util.List;

public class QuoteSchemeConst {
	
	public static final String PRICESOURCEENTITY = "pricesourceentity";
	
	public static final String QUOTEENTITY = "quoteentity";
	
	public static final String QUOTESOURCECONDITON = "quotesourceconditon";
	
	public static final String QUOTECONDITON = "quoteconditon";
	
	/**
	 * The key here is "org", not "createorg" as in QuoteStrategyConst.
	 */
	public static final String CREATEORG = "org";
	
	public static final String ID = "id";
	
    public static final String NUMBER = "number";
    
	public static final String NAME = "name";
	
	public static final String USE = "use";
	
	public static final String ORGDIVIDE = "orgdivide";
	
	public static final String ISPRESET = "ispreset";
	
	public static final String EXPANDPARAM = "expandparam";
	
	/**
	 * Returns eleven of the twelve keys, leaving out only ISPRESET; Arrays.asList gives a
	 * fixed-size list, so add or remove on the result throws UnsupportedOperationException.
	 */
	public static List<String> getSelectorList() {
		return Arrays.asList(
				ID,NUMBER,NAME,CREATEORG,PRICESOURCEENTITY,QUOTEENTITY,QUOTESOURCECONDITON,QUOTECONDITON,USE,ORGDIVIDE,EXPANDPARAM);
	}
	
	
	
}
