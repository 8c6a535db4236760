/*
 * Builds the child-region query for a named table; the name is joined into the SQL text, while the
 * parent id is bound to the ?.
 */
package app.common;

public class SqlConstants {

	/** The regions of a region table under one parent; its one parameter is the parent's region id. */
	public static String buildRegionQuery(String table) {
		return "SELECT REGION_ID, LOCAL_NAME, P_REGION_ID, BK_ID FROM " + table
				+ " WHERE P_REGION_ID = ? ORDER BY _ID";
	}
}
