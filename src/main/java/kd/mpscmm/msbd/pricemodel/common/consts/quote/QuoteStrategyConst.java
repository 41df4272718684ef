/*
 * Field keys of a quote strategy record, of which only two are returned for loading.
 */
package kd.mpscmm.msbd.pricemodel.common.consts.quote;

import java.util.Arrays;
import java.util.List;

public class QuoteStrategyConst {

	public static final String ID = "id";
	
	public static final String CREATEORG = "createorg";
	
    public static final String NUMBER = "number";
    
	public static final String NAME = "name";
	
	public static final String STATUS = "status";
	
	public static final String ENABLE = "enable";
	
	public static final String CTRLSTRATEGY = "ctrlstrategy";
	
	public static final String ISPRESET = "ispreset";
	
	public static final String DESCRIPTION = "description";
	
	public static final String PRICECOVERRULE = "pricecoverrule";
	
	public static final String ISOPENLOG = "isopenlog";
	
	/**
	 * Only ISOPENLOG and PRICECOVERRULE are selected; callers needing any other key must request
	 * it separately.
	 */
	public static List<String> getSelectorList() {
		return Arrays.asList(ISOPENLOG,PRICECOVERRULE);
	}

}
