/*
 * Adds an MD5 signature to request parameters; HexMd5Util hashes the name=value text built from
 * the sorted parameters.
 */
package app.common;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the caller's parameters are sent unchanged, plus "sign", the MD5 hex of
 * the parameters sorted by name and joined as "k1=v1&k2=v2" (a null value counts as "").
 */
public class ApiSigner {
	public static final String SIGN_KEY = "sign";

	public static Map<String, String> buildSignedParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders names by String.compareTo, so {b:"2", a:"1", c:null} always joins to
		// "a=1&b=2&c=", whatever the input map's order; a null name throws.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		Map<String, String> signed = new HashMap<String, String>(params);
		signed.put(SIGN_KEY, HexMd5Util.digestHex(sb.toString().getBytes(Charset.forName("UTF-8"))));
		return signed;
	}
}
