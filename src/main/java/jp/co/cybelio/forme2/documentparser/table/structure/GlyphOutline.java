/*
 * Contract for a raw byte buffer: setRawData allocates it, and size reports its length.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

public interface GlyphOutline
{
	
	
	public int size();
	public byte[] setRawData( int size );
	

}// GlyphOutline
