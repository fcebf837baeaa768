/*
 * Turns the attributes of one text-decoration command element into a text-family style for the
 * import handler. exchangeCommand reads each attribute's local name letter by letter, ignoring
 * case, looking for size, style, color, weight, name-latin, name-asian and background-color. It
 * checks the value and collects accepted pairs under ODF property names; when at least one is
 * accepted, it stores the style in handle.styles under the element name. setTextDecorCmd runs that
 * scan and keeps its outcome for isTextDecor. Font names are checked against the handler's font
 * lists, and colors against its palette, converted once per URI hash into a static cache that all
 * instances share.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.util.misc.Atomic;

import org.xml.sax.Attributes;

final class ProxyCmdFontNotifier extends ProxySpanNotifier{

	// positive-length
	private static final Pattern POSITIVE_LENGTH_PATTERN =
		Pattern.compile( new DataType().getTypeRegex( ( byte )3 ) );

	// converted palette colors, keyed by the document URI hash
	private static final Atomic.VariantCacheMap<String[]> COLOR_PATTERN_CACHE =
			new Atomic.VariantCacheMap<>();

	/**
	 * Created from POSITIVE_LENGTH_PATTERN on the first size attribute and then reset for each
	 * later value, so one instance keeps one Matcher across calls; a Matcher is not thread-safe,
	 * so one instance must not be scanned from two threads at once.
	 */
	private Matcher positiveLengthRegex;

	/**
	 * Supplies the style repository, the font lists, the palette, the URI and the debug log
	 * settings used while checking attributes.
	 */
	private SVFImportDirectHandler handle;
	/**
	 * Null until putDynamicStyleName is called; toSpanNotifier passes it unchanged as the new
	 * notifier's style name.
	 */
	private String dynamicStyleName;
	/**
	 * Outcome of the last setTextDecorCmd call: true when at least one attribute was accepted and
	 * a style was stored, false before any call.
	 */
	private boolean exchangedResult;

	/**
	 * Passes the style name and span index to ProxySpanNotifier and keeps the handler for every
	 * later check.
	 */
	protected ProxyCmdFontNotifier(	final SVFImportDirectHandler handle,
									final String styleName,
									final int spanIndex ){
		super( styleName, spanIndex );
		this.handle = handle;
	}




	/**
	 * Runs the full attribute scan at once; calling it again for another element writes another
	 * style and overwrites the previous outcome.
	 */
	protected void setTextDecorCmd( final String elementName, final Attributes properties ){
		this.exchangedResult = this.exchangeCommand( elementName, properties );
	}


	/**
	 * Builds a plain span notifier offset by index from this one's absolute and relative
	 * positions; with this.index 2, this.relativeIndex 0 and index 3, the new notifier gets index
	 * 5 and relative index 3. Its style is the dynamic name, not the one given to the constructor.
	 */
	protected ProxySpanNotifier toSpanNotifier( final int index ){

		final ProxySpanNotifier appended = new ProxySpanNotifier(
			this.dynamicStyleName, this.index + index );
		appended.putRel( this.relativeIndex + index );

		return appended;
	}

	protected boolean isTextDecor(){
		return this.exchangedResult;
	}

	protected void putDynamicStyleName( final String dynStyleName ){
		this.dynamicStyleName = dynStyleName;
	}



	/**
	 * Returns true when at least one attribute passed both the name and the value checks. Each
	 * name is sorted by length (4, 5, 6, 10 or 16) and then checked char by char; a letter in the
	 * wrong position jumps to the next attribute through continue properties, and a name that
	 * survives sets replaceName and leaves the switch through break charfind.
	 */
	private boolean exchangeCommand( final String elementName, final Attributes properties ){

		final SVFImportDirectHandler handle = this.handle;

		// Called on every invocation, even when nothing is accepted and handle.styles is not
		// touched.
		handle.initStyleRepository();

		// Stays null until the first attribute is accepted; nonZeroCount counts accepted
		// attributes, repeats of the same property included.
		Map<String,String> textProps = null;
		int nonZeroCount = 0;

		int length;
		final int len = properties.getLength();
		int propertyCrr = 0;
		// posRegex starts as the field value, so a Matcher made on an earlier call is reused; the
		// label lets every inner switch skip the current attribute.
		properties:
		for( Matcher posRegex = this.positiveLengthRegex;
				len > propertyCrr;
				++propertyCrr ){

			final String attributeName = properties.getLocalName( propertyCrr );

			final String replaceName;
			length = attributeName.length();
			// Only these lengths can name a supported attribute; any other length falls to default
			// and is skipped without reading its characters.
			charfind: switch( length ){
				case 4:{
					for( int charCrr = 0; 4 > charCrr; ++charCrr ){
						switch( attributeName.charAt( charCrr ) ){
							case 's':case 'S':
								if( 0 != charCrr ){
									continue properties;
								}
								break;
							case 'i':case 'I':
								if( 1 != charCrr ){
									continue properties;
								}
								break;
							case 'z':case 'Z':
								if( 2 != charCrr ){
									continue properties;
								}
								break;
							case 'e':case 'E':
								if( 3 != charCrr ){
									continue properties;
								}

								// 'size'
								replaceName = "fo:font-size";
								break charfind;
							default:
								continue properties;
						}
					}

					continue;
				}
				case 5:{
					// crrFlag becomes 1 when the name starts with c, which switches the later
					// letter checks from style to color: c-o-l-o-r passes with the flag set, while
					// s-t-y-l-e passes with it clear.
					int crrFlag = 0;
					for( int charCrr = 0; 5 > charCrr; ++charCrr ){
						switch( attributeName.charAt( charCrr ) ){
							case 's':case 'S':
								if( 0 != charCrr ){
									continue properties;
								}
								break;
							case 't':case 'T':
								if( 1 == crrFlag ||
										1 != charCrr ){
									continue properties;
								}

								break;
							case 'y':case 'Y':
								if( 1 == crrFlag ||
										2 != charCrr ){
									continue properties;
								}

								break;
							case 'l':case 'L':
								if(	1 == crrFlag &&
										2 != charCrr ){
									continue properties;
								}else if( 1 != crrFlag &&
										3 != charCrr ){
									continue properties;
								}

								break;
							case 'e':case 'E':
								if(	1 == crrFlag ||
										4 != charCrr ){
									continue properties;
								}

								// 'style'
								replaceName = "fo:font-style";
								break charfind;
							case 'c':case 'C':
								if(	0 != charCrr ){
									continue properties;
								}

								crrFlag = 1;
								break;
							case 'o':case 'O':
								if(	1 != crrFlag ||
										( 1 != charCrr &&
										3 != charCrr ) ){
									continue properties;
								}

								break;
							case 'r':case 'R':
								if(	1 != crrFlag ||
										4 != charCrr ){
									continue properties;
								}

								// 'color'
								replaceName = "fo:color";
								break charfind;
							default:
								continue properties;
						}
					}

					continue;
				}
				case 6:{
					for( int charCrr = 0; 6 > charCrr; ++charCrr ){
						switch( attributeName.charAt( charCrr ) ){
							case 'w':case 'W':
								if( 0 != charCrr ){
									continue properties;
								}
								break;
							case 'e':case 'E':
								if( 1 != charCrr ){
									continue properties;
								}
								break;
							case 'i':case 'I':
								if( 2 != charCrr ){
									continue properties;
								}
								break;
							case 'g':case 'G':
								if( 3 != charCrr ){
									continue properties;
								}
								break;
							case 'h':case 'H':
								if( 4 != charCrr ){
									continue properties;
								}
								break;
							case 't':case 'T':
								if( 5 != charCrr ){
									continue properties;
								}

								// 'weight'
								replaceName = "fo:font-weight";
								break charfind;
							default:
								continue properties;
						}
					}

					continue;
				}
				case 10:{
					// crrFlag becomes 1 when position 5 holds a, so positions 6 to 8 must then
					// spell sia instead of ati; n at position 9 picks style:font-name-asian with
					// the flag set and style:font-name without it.
					int crrFlag = 0;
					for( int charCrr = 0; 10 > charCrr; ++charCrr ){
						switch( attributeName.charAt( charCrr ) ){
							case 'n':case 'N':
								if(	0 != charCrr ){

									if( 9 != charCrr ){
										continue properties;
									}

									// 'name'
									replaceName =	( 1 != crrFlag ) ?
													"style:font-name":
													"style:font-name-asian";
									break charfind;
								}
								break;
							case 'a':case 'A':
								if(	1 == charCrr ||
									( 1 == crrFlag &&
										8 == charCrr ) ||
									( 1 != crrFlag &&
										6 == charCrr ) ){
									break;
								}

								if( 5 == charCrr ){
									crrFlag = 1;
									break;
								}

								continue properties;
							case 'm':case 'M':
								if( 2 != charCrr ){
									continue properties;
								}
								break;
							case 'e':case 'E':
								if( 3 != charCrr ){
									continue properties;
								}
								break;
							case 'l':case 'L':
								if( 5 != charCrr ){
									continue properties;
								}
								break;
							case 'i':case 'I':
								if( ( 1 == crrFlag &&
										7 != charCrr ) ||
									( 1 != crrFlag &&
										8 != charCrr) ){

									continue properties;
								}
								break;
							case 's':case 'S':
								if( 1 != crrFlag ||
										6 != charCrr ){
									continue properties;
								}
								break;
							case 't':case 'T':
								if( 1 == crrFlag ||
										7 != charCrr ){
									continue properties;
								}
								break;
							case '-':
								if( 4 != charCrr ){
									continue properties;
								}
								break;
							default:
								continue properties;
						}
					}

					continue;
				}
				case 16:{
					// c is valid at positions 2 and 11, o at 6, 12 and 14, and r at 5 and, as the
					// final letter at 15, where it ends the match.
					for( int charCrr = 0; 16 > charCrr; ++charCrr ){
						switch( attributeName.charAt( charCrr ) ){
							case 'b':case 'B':
								if( 0 != charCrr ){
									continue properties;
								}
								break;
							case 'a':case 'A':
								if( 1 != charCrr ){
									continue properties;
								}
								break;
							case 'c':case 'C':
								if(	2 != charCrr &&
									11 != charCrr ){
									continue properties;
								}
								break;
							case 'k':case 'K':
								if( 3 != charCrr ){
									continue properties;
								}
								break;
							case 'g':case 'G':
								if( 4 != charCrr ){
									continue properties;
								}
								break;
							case 'o':case 'O':
								if(	6 != charCrr &&
									12 != charCrr &&
									14 != charCrr ){
									continue properties;
								}
								break;
							case 'u':case 'U':
								if( 7 != charCrr ){
									continue properties;
								}
								break;
							case 'n':case 'N':
								if( 8 != charCrr ){
									continue properties;
								}
								break;
							case 'd':case 'D':
								if( 9 != charCrr ){
									continue properties;
								}
								break;
							case '-':
								if( 10 != charCrr ){
									continue properties;
								}
								break;
							case 'l':case 'L':
								if( 13 != charCrr ){
									continue properties;
								}
								break;
							case 'r':case 'R':
								if( 5 == charCrr ){
									break;
								}
								if( 15 != charCrr ){
									continue properties;
								}

								// 'background-color'
								replaceName = "fo:background-color";
								break charfind;
							default:
								continue properties;
						}
					}

					continue;
				}
				default:
					continue;
			}

			// Values are read only for attributes whose names were accepted; a failing value skips
			// that attribute without affecting the others.
			String value = properties.getValue( propertyCrr );
			if( "style:font-name".equals( replaceName ) ){
				// Font names are compared exactly, without case folding, against handle.halfFonts
				// for name-latin and handle.fullFonts for name-asian.
				if( true != this.judgeFontNameValue( handle.halfFonts, value ) ){
					continue;
				}
			}else if( "style:font-name-asian".equals( replaceName ) ){
				if( true != this.judgeFontNameValue( handle.fullFonts, value ) ){
					continue;
				}
			}else if( "fo:color".equals( replaceName ) ||
					"fo:background-color".equals( replaceName ) ){

				// '#rrggbb' or an 11 character keyword
				switch( value.length() ){
					// Upper-casing makes #ff0000 and #FF0000 compare alike against the palette,
					// because the palette comparison is case-sensitive.
					case 7:
						value = value.toUpperCase();
						break;
					case 11:
						break;
					// Any other length, such as a three-digit #f00, is rejected before the palette
					// is consulted.
					default:
						continue;
				}

				// The second argument is true only for background-color, so transparent is
				// accepted there but rejected for color.
				if( true !=
					this.judgeColorValue( value, ( true != "fo:color".equals( replaceName ) ) ) ){
					continue;
				}
			}else{
				// Size, style and weight values are lower-cased before checking, so Bold is stored
				// as bold.
				value = value.toLowerCase();
				if( "fo:font-size".equals( replaceName ) ){
					// positive-length
					Matcher positiveLength;
					// The first size value seen by this instance creates the Matcher and stores it
					// in the field; later values only reset it.
					if( null == posRegex ){
						posRegex = POSITIVE_LENGTH_PATTERN.matcher( value );
						positiveLength = posRegex;
						this.positiveLengthRegex = posRegex;
					}else{
						positiveLength = posRegex.reset( value );
					}

					if( true != positiveLength.matches() ){
						continue;
					}
				}else if( "fo:font-style".equals( replaceName ) ){
					// Whole-string match: only normal or italic pass here, and only normal or bold
					// for weight.
					if ( true != value.matches( "(normal|italic)" ) ) {
						continue;
					}
				}else if( "fo:font-weight".equals( replaceName ) ){
					if ( true != value.matches( "(normal|bold)" ) ) {
						continue;
					}
				}
			}

			// The map is created on the first accepted attribute. A LinkedHashMap keeps attribute
			// order, and a second attribute with the same name in another case, e.g. Size after
			// size, replaces the first value under fo:font-size.
			if( 1 > nonZeroCount ){
				textProps = new LinkedHashMap<>();
			}
			// The key is derived again from the attribute name and equals replaceName for every
			// name that reaches this point.
			textProps.put( this.exchangeCMDTextDecor2ODFProperty( attributeName ), value );
			++nonZeroCount;
		}

		if( 0 < nonZeroCount ){
			// The map is put into handle.styles under the element name and then filled; family
			// text marks it as a text style, and style:text-properties holds the accepted ODF
			// properties.
			final Map<String,Object> textStyleProperties = new HashMap<>();

			handle.styles.put( elementName, textStyleProperties );

			textStyleProperties.put( "family", "text" );

			textStyleProperties.put( "style:text-properties", textProps );

			return true;
		}

		return false;
	}


	/**
	 * Maps a supported attribute name to its ODF property name through nested case-insensitive
	 * char checks; NAME-Latin gives style:font-name, name-asian gives style:font-name-asian, and
	 * any other name returns null.
	 */
	private String exchangeCMDTextDecor2ODFProperty( final String orgin ){
		final char ch0, ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8, ch9, ch10,
			ch11, ch12, ch13, ch14;
		switch( orgin.length() ){
			case 4:
				ch0 = orgin.charAt( 0 );
				if( 's' == ch0 || 'S' == ch0 ){

					ch1 = orgin.charAt( 1 );
					if( 'i' == ch1 || 'I' == ch1 ){

						ch2 = orgin.charAt( 2 );
						if( 'z' == ch2 || 'Z' == ch2 ){

							ch3 = orgin.charAt( 3 );
							if( 'e' == ch3 || 'E' == ch3 ){

								// size
								return "fo:font-size";
							}
						}
					}
				}
				break;
			case 5:
				ch0 = orgin.charAt( 0 );
				if( 'c' == ch0 || 'C' == ch0 ){

					ch1 = orgin.charAt( 1 );
					if( 'o' == ch1 || 'O' == ch1 ){

						ch2 = orgin.charAt( 2 );
						if( 'l' == ch2 || 'L' == ch2 ){

							ch3 = orgin.charAt( 3 );
							if( 'o' == ch3 || 'O' == ch3 ){

								ch4 = orgin.charAt( 4 );
								if( 'r' == ch4 || 'R' == ch4 ){
									return "fo:color";
								}
							}
						}
					}
				}else if( 's' == ch0 || 'S' == ch0 ){

					ch1 = orgin.charAt( 1 );
					if( 't' == ch1 || 'T' == ch1 ){

						ch2 = orgin.charAt( 2 );
						if( 'y' == ch2 || 'Y' == ch2 ){

							ch3 = orgin.charAt( 3 );
							if( 'l' == ch3 || 'L' == ch3 ){

								ch4 = orgin.charAt( 4 );
								if( 'e' == ch4 || 'E' == ch4 ){

									// style
									return "fo:font-style";
								}
							}
						}
					}
				}
				break;
			case 6:
				ch0 = orgin.charAt( 0 );
				if( 'w' == ch0 || 'W' == ch0 ){

					ch1 = orgin.charAt( 1 );
					if( 'e' == ch1 || 'E' == ch1 ){

						ch2 = orgin.charAt( 2 );
						if( 'i' == ch2 || 'I' == ch2 ){

							ch3 = orgin.charAt( 3 );
							if( 'g' == ch3 || 'G' == ch3 ){

								ch4 = orgin.charAt( 4 );
								if( 'h' == ch4 || 'H' == ch4 ){

									ch5 = orgin.charAt( 5 );
									if( 't' == ch5 || 'T' == ch5 ){

										// weight
										return "fo:font-weight";
									}
								}
							}
						}
					}
				}
				break;
			case 10:
				ch0 = orgin.charAt( 0 );
				if( 'n' == ch0 || 'N' == ch0 ){

					ch1 = orgin.charAt( 1 );
					if( 'a' == ch1 || 'A' == ch1 ){

						ch2 = orgin.charAt( 2 );
						if( 'm' == ch2 || 'M' == ch2 ){

							ch3 = orgin.charAt( 3 );
							if( ( 'e' == ch3 || 'E' == ch3 ) &&
									'-' == orgin.charAt( 4 ) ){

								ch4 = orgin.charAt( 5 );
								if( 'l' == ch4 || 'L' == ch4 ){

									ch5 = orgin.charAt( 6 );
									if( 'a' == ch5 || 'A' == ch5 ){

										ch6 = orgin.charAt( 7 );
										if( 't' == ch6 || 'T' == ch6 ){

											ch7 = orgin.charAt( 8 );
											if( 'i' == ch7 || 'I' == ch7 ){

												ch8 = orgin.charAt( 9 );
												if( 'n' == ch8 || 'N' == ch8 ){

													// name-latin
													return "style:font-name";
												}
											}
										}
									}
								}else if( 'a' == ch4 || 'A' == ch4 ){

									ch5 = orgin.charAt( 6 );
									if( 's' == ch5 || 'S' == ch5 ){

										ch6 = orgin.charAt( 7 );
										if( 'i' == ch6 || 'I' == ch6 ){

											ch7 = orgin.charAt( 8 );
											if( 'a' == ch7 || 'A' == ch7 ){

												ch8 = orgin.charAt( 9 );
												if( 'n' == ch8 || 'N' == ch8 ){

													// name-asian
													return "style:font-name-asian";
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			case 16:
				ch0 = orgin.charAt( 0 );
				if( 'b' == ch0 || 'B' == ch0 ){

					ch1 = orgin.charAt( 1 );
					if( 'a' == ch1 || 'A' == ch1 ){

						ch2 = orgin.charAt( 2 );
						if( 'c' == ch2 || 'C' == ch2 ){

							ch3 = orgin.charAt( 3 );
							if( 'k' == ch3 || 'K' == ch3 ){

								ch4 = orgin.charAt( 4 );
								if( 'g' == ch4 || 'G' == ch4 ){

									ch5 = orgin.charAt( 5 );
									if( 'r' == ch5 || 'R' == ch5 ){

										ch6 = orgin.charAt( 6 );
										if( 'o' == ch6 || 'O' == ch6 ){

											ch7 = orgin.charAt( 7 );
											if( 'u' == ch7 || 'U' == ch7 ){

												ch8 = orgin.charAt( 8 );
												if( 'n' == ch8 || 'N' == ch8 ){

													ch9 = orgin.charAt( 9 );
													if( ( 'd' == ch9 || 'D' == ch9 ) &&
															'-' == orgin.charAt( 10 ) ){

														ch10 = orgin.charAt( 11 );
														if( 'c' == ch10 || 'C' == ch10 ){

															ch11 = orgin.charAt( 12 );
															if( 'o' == ch11 || 'O' == ch11 ){

																ch12 = orgin.charAt( 13 );
																if( 'l' == ch12 || 'L' == ch12 ){

																	ch13 = orgin.charAt( 14 );
																	if( 'o' == ch13 || 'O' == ch13 ){

																		ch14 = orgin.charAt( 15 );
																		if( 'r' == ch14 || 'R' == ch14 ){
																			return "fo:background-color";
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
		}

		return null;
	}


	/**
	 * Linear search that stops at the first exact, case-sensitive equals match; an empty array
	 * gives false.
	 */
	private boolean judgeFontNameValue( final String[] fonts, final String value ){

		boolean judgement = false;
		int pos = 0;
		while( fonts.length > pos &&
				true != judgement ){

			judgement = fonts[ pos++ ].equals( value);

		}

		return judgement;
	}


	/**
	 * Returns true when value equals a palette color converted by handle.toODFColor, or, with
	 * transparentApproved, when it is transparent. The cache lookup, and when the URI is absent
	 * the full conversion and store, all run while holding the cache lock, so concurrent callers
	 * do not convert the same palette twice.
	 */
	private boolean judgeColorValue( final String value, final boolean transparentApproved ){

		boolean judgement = false;

		final SVFImportDirectHandler handle = this.handle;
		final String uri = handle.uri;
		// Debug output needs both handler flags; otherwise debugger stays null, and it is only
		// used behind processingDebug.
		final boolean processingDebug = handle.doDebugLogging & handle.doOutputLog;
		final PrintWriter debugger = ( true == processingDebug )?
										handle.logger: null;

		// Palette index shown in the debug output: on the conversion path the matching index or
		// -1, on the cached path the last index compared, which is the match when one was found.
		int position = -1;
		searchingColorPaletteCached: synchronized( COLOR_PATTERN_CACHE ){

			// Entries are keyed by the URI's hashCode, so repeated calls for the same document
			// reuse one converted list.
			final int hashedUri = uri.hashCode();
			if( 0 < COLOR_PATTERN_CACHE.getLength() ){

					final String[] listed = COLOR_PATTERN_CACHE.getCache( hashedUri );
					if( null != listed ){

						final int len = listed.length;
						int pos = 0;
						while( len > pos &&
								true != judgement ){

							judgement = listed[ pos ].equals( value );
							position = pos++;
						}
						// A cache hit skips conversion entirely; the label jumps to the end of the
						// synchronized block.
						break searchingColorPaletteCached;
					}
			}

			// not cached yet: convert the whole palette

			final String[] palette = handle.colors;
			// Conversion keeps going after a match so that the complete list can be cached for
			// later calls.
			final int len = palette.length;
			final String[] odfColorList = new String[ len ];
			int pos = 0;

			if( processingDebug ){

				debugger.println( "     ColorPalette<<SVF2ODF>>" );
				do{

					final String color = palette[ pos ];
					final String inColor = handle.toODFColor(color, true);

					if( true == inColor.equals( value ) ){
						judgement = true;
						position = pos;
					}

					// Each line shows the index, the palette entry and its converted form, as
					// C3=[entry]->[converted].
					debugger.print( "       C" ).print( pos ).print( '=' ).
						print( '[' ).print( color ).print( ']' ).
						print( '-' ).print( '>' ).print( '[' ).
						print( inColor ).println( ']' );

					odfColorList[ pos++ ] = inColor;

				}while( len > pos );

			}else{

				do{

					final String odfInColor = handle.toODFColor(palette[pos], true);
					odfColorList[ pos ] = odfInColor;

					if( ( true == odfInColor.equals( value) ) ){

						judgement = true;
						position = pos;
					}

				}while( len > ++pos );
			}

			// Stored after the whole palette is converted, under the same hash looked up above.
			COLOR_PATTERN_CACHE.put( hashedUri, odfColorList );
		}

		// transparent is tried only when no palette color matched; background-color=transparent,
		// eleven characters long and so not upper-cased, is accepted here.
		if(	( true != judgement ) &&
			( true == transparentApproved ) ){

			judgement = value.equals( "transparent" );
		}

		if( processingDebug ){
			debugger.print( "     color judgement = [" ).print( value ).print( "] -> " )
				.println( Boolean.toString( judgement ) );
			debugger.print( "     @colorPalette #indexOf [" ).print( position ).println( ']' );
		}

		return judgement;
	}
}
