/*
 * Parses format 1 BaseCoord data, which carries no extra fields here, so init reads nothing.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

public class BaseCoordFormat1 extends BaseCoordFormat
{
	
	public BaseCoordFormat1( byte[] data, int offset )
	{
		super( data, offset );
	}
	
	
	
	@Override
	protected void init( byte[] data, int offset, int len )
	{
		
	}
	
	
	

}// BaseCoordFormat1
