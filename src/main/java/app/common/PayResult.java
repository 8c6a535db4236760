/*
 * Parses resultStatus and memo out of an Alipay result string once, in the constructor, and keeps
 * them with the order id and amount.
 */
package app.common;

/**
 * An Alipay result, "resultStatus={9000};memo={...};result={...}", together with the order id and
 * the amount it was for.
 */
public class PayResult {
	private final String resultStatus;
	private final String memo;
	private final String orderId;
	private final String amount;

	public PayResult(String rawResult, String orderId, String amount) {
		this.resultStatus = getValue(rawResult, "resultStatus");
		this.memo = getValue(rawResult, "memo");
		this.orderId = orderId;
		this.amount = amount;
	}

	/** The value in braces after "key=", up to the brace that ends the field; "" when absent. */
	private static String getValue(String rawResult, String key) {
		if (rawResult == null) {
			return "";
		}
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// "};" ends a field; the last field has no ";" and falls back to the final "}". For
		// "resultStatus={9000};memo={}", memo's end equals its start, which gives "".
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf('}');
		}
		// end lies before start when no "}" follows the prefix, e.g. a bare "memo={", so "" is
		// returned.
		return end < start ? "" : rawResult.substring(start, end);
	}

	/** "9000" means paid. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}
}
