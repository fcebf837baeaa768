/*
 * Static helpers that cut a class's binary name at its last dot, returning the part after it or
 * before it, and an empty string for a null class.
 */
package jp.co.cybelio.forme2.util.misc;

public final class ClassUtility {
	
	public static String getName( Class cls ){
		String s = ( null != cls ) ? cls.getName() : null;
		s = ( null != s ) ? s.substring( s.lastIndexOf('.') + 1 ) : "";
		return s;
	}
	
	public static String getPackage( Class cls ){
		String s = ( null != cls ) ? cls.getName() : null;
		s = ( null != s ) ? s.substring( 0, s.lastIndexOf('.') ) : "";
		return s;
	}
	
	/**
	 * Cannot be newedInstance.
	 * 
	 * @throws Exception always.
	 */
	private ClassUtility() throws Exception {
		throw new Exception();
	}
	
}
