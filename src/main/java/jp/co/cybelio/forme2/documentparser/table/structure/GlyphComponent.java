/*
 * Plain public holder for a component's flags, glyph index, arguments and scales. Nothing here
 * parses, so the fields stay null until some caller assigns them.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.F2DOT14;
import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/**
 * glyf table
 *
 */
public class GlyphComponent 
{
	
	public SHORT _flags;
	public SHORT _glyphIndex;
 	public SHORT _argument1;
	public SHORT _argument2;
	public USHORT _arg1and2;
	public F2DOT14 _scale;
	public F2DOT14 _xscale;
	public F2DOT14 _yscale;
	public F2DOT14 _scale01;
	public F2DOT14 _scale10;
	
}// GlyphComponent
