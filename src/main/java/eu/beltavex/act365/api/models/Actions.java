/*
 * Four action name strings, held as public static non-final fields.
 */
package eu.beltavex.act365.api.models;

public class Actions{
	public static String LOCK = "Lock";
	public static String NORMALISE = "Normalise";
	public static String PASS = "Pass";
	public static String UNLOCK = "Unlock";
	
}
