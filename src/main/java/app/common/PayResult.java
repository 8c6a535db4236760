package app.common;

/**
 * An Alipay result, "resultStatus={9000};memo={...};result={...}", together with two values of the
 * caller's (the order id and the amount).
 */
public class PayResult {
	private final String resultStatus;
	private final String memo;
	private final String firstExtra;
	private final String secondExtra;

	public PayResult(String rawResult, String firstExtra, String secondExtra) {
		this.resultStatus = getValue(rawResult, "resultStatus");
		this.memo = getValue(rawResult, "memo");
		this.firstExtra = firstExtra;
		this.secondExtra = secondExtra;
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
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf('}');
		}
		return end < start ? "" : rawResult.substring(start, end);
	}

	/** "9000" means paid. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getFirstExtra() {
		return firstExtra;
	}

	public String getSecondExtra() {
		return secondExtra;
	}
}
