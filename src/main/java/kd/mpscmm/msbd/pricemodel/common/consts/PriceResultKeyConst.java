/*
 * Four key strings for price result data: header, entry, result and success.
 */
package kd.mpscmm.msbd.pricemodel.common.consts;

public class PriceResultKeyConst {
	public static final String HEADER = "header";
	public static final String ENTRY = "entry";
	public static final String RESULT = "result";
	public static final String SUCCESS = "success";
}
