/*
 * Reads an XML stream through SAX callbacks, finds the element whose name equals elementName and
 * whose attribute attrName equals attrVal, and loads the ODF content beneath it into the inherited
 * text area's paragraph. The parseState byte steers every callback: style elements are gathered
 * into the styles map first, then text:p, text:span and the other handled text elements append
 * characters to the current paragraph. Open spans are stacked, and they become bounded text layers
 * when their paragraph closes. User field declarations decide which entries of formeCommand
 * survive; the survivors are transformed through the XHTML transformer and inserted in place of
 * their text:user-field-get elements. Color and font numbers from style properties are mapped
 * through the colors, fullFonts and halfFonts arrays, and paragraph and text effects are passed to
 * the effect libraries through the reader interfaces.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.AbstractList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme.odfstyle4.TextFormat;
import jp.co.cybelio.forme2.control.ODFLoader;
import jp.co.cybelio.forme2.control.ODFXMLController;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectReader;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphImplReader;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.util.misc.AbstractMap;
import jp.co.cybelio.forme2.util.misc.Atomic;
import jp.co.cybelio.forme2.util.text.RegexLibrary;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Acts as its own ContentHandler and also as the paragraph and text effect reader that the effect
 * libraries call back through proxy; its fields hold per-parse state, which startDocument resets
 * only in part (pItem, styles, nsMap).
 */
public final class SVFImportDirectHandler extends ODFLoader implements ContentHandler, ParagraphImplReader, TextEffectReader {
	/**
	 * Paragraph currently receiving text; startDocument takes it from the text area, text:p
	 * creates one when it is null, and the end of text:p sets it back to null.
	 */
	private ParagraphSilhouette pItem;
	protected final boolean doDebugLogging;
	private final boolean doCancelOfField;
	private final boolean doResultOutput;
	private final boolean doFindUserFieldBound;
	/**
	 * Style name to a map holding the style's family under "family" and, for paragraph and text
	 * families, each property element's qualified name mapped to its attributes. Starts as
	 * Collections.EMPTY_MAP, which initStyleRepository recognises by identity and replaces.
	 */
	protected Map<String, Map> styles;
	private String curStyleNm;
	private ParagraphEffectLibrary2 paragraphEffectLibrary;
	private TextEffectLibrary2 textEffectLibrary;

	// high 16 bits: capacity, low 16 bits: count
	private ProxyBoundTagNotifier[] tmpSpanBounds;
	/**
	 * tmpSpanBounds keeps open span notifiers with the newest at index 0, so closing a span takes
	 * bds[0]; endDocument clears only the count bits, which lets stackStyleName reuse the array.
	 */
	private int tmpSpanBoundsManage;

	
	/**
	 * Scratch list handed to the inherited appendText; appendText(CharSequence) creates it once
	 * and clears it before each use.
	 */
	private List<CharSequence> tmpAppBuf;
	
	// bit flags of divided fields, indexed like fieldSpecNameHashs
	private long[] fieldSpecBuf;
	/**
	 * Hash codes of declared user field names in declaration order; commands are matched against
	 * them by hashCode alone, never by equals.
	 */
	private int[] fieldSpecNameHashs;
	/**
	 * Same 16/16 packing as tmpSpanBoundsManage: capacity of fieldSpecNameHashs in the high half,
	 * number of used entries in the low half.
	 */
	private int fieldSpecBufManage;
	
	/**
	 * After first use holds a fixed class-name prefix of 40 characters; newCustomLayer appends a
	 * layer name and then cuts it back.
	 */
	private StringBuilder layerNmStamper;
	/**
	 * Open text:user-field-get start positions, used only when doFindUserFieldBound is true.
	 */
	private ProxyNotifyingStack fieldBoundStack;
	/**
	 * Closed spans and expanded command spans waiting for the end of the paragraph, where
	 * applySpannedBounds pops and applies them.
	 */
	private ProxyNotifyingStack spanBoundStack;
	
	/**
	 * Group 1 is present only for the -asian variant, which picks fullFonts instead of halfFonts.
	 */
	private static final Pattern FONT_REGEX_PATTERN = Pattern.compile("style:font-name(-asian)?");
	
	/**
	 * This matcher and the ones below are created on first use and reset for each input, so one
	 * handler instance must not be used by two threads at once.
	 */
	private Matcher fontRegex;
	
	/**
	 * Shared by all instances: SVF color text to ODF #RRGGBB, keyed by the text's hashCode;
	 * toODFColor synchronizes on it.
	 */
	private static final Atomic.VariantCacheMap<String> COLOR_CONVERT_CACHE = new Atomic.VariantCacheMap<String>();
	
	private static final Pattern FIELD_NAME_REGEX_PATTERN;
	private static final Pattern DIVIDE_SW_REGEX_PATTERN;
	static {
		// Both patterns come from RegexLibrary; only capture group 3 of each is read, in
		// getSVFFieldName and doUserFieldDecl.
		RegexLibrary lib = new RegexLibrary();
		FIELD_NAME_REGEX_PATTERN = Pattern.compile(lib.svf_field_nameFinder());
		DIVIDE_SW_REGEX_PATTERN = Pattern.compile(lib.svf_field_dividedStatus());
	}
	private Matcher fieldNameFinderRegex;
	private Matcher fieldDivideStatusRegex;
	
	/**
	 * Created lazily by prepareExpandedCommand and dropped when text:user-field-decls ends.
	 */
	private FormeCommandTransformer xhtmlParser;
	/**
	 * Field name to the font notifiers produced while expanding that field's command;
	 * startUserFieldElement reads it after the declarations block.
	 */
	protected Map<String, ProxyReusableStack> cmdExpansionCache;
	/**
	 * Prefix to namespace URI from the SAX prefix mappings; attributes are looked up through the
	 * URIs of the text, office and style prefixes.
	 */
	private Map<String , String > nsMap;
	
	private final String elementName;
	private final String attrName;
	private final String attrVal;
	// -1: done, 0: searching target, 1: target found, 2: in ODF block, 5: in styles, 6: in text
	private byte parseState;
	/**
	 * Qualified names of open elements inside the ODF block, excluding the styles subtree;
	 * capacity starts at 8 and doubles when full.
	 */
	private String[] odfElements;
	private int odfElementsManage;
	
	/**
	 * Font names chosen by the numeric font value of a style: fullFonts for font-name-asian,
	 * halfFonts for font-name, both indexed from 0.
	 */
	protected final String[] fullFonts;
	protected final String[] halfFonts;
	/**
	 * SVF colors as comma-separated decimal components, indexed from 1 by a style's color value;
	 * null turns color normalization off.
	 */
	protected final String[] colors;
	/**
	 * Field name to command text; declarations filter its entries and prepareExpandedCommand
	 * rewrites them in place, so the caller's map is changed.
	 */
	private final Map<String, String> formeCommand;
	/**
	 * Size of formeCommand at construction, before any entries are removed.
	 */
	private final int commandCount;
	/**
	 * Style name of the span being opened, or null after a span ends; only the ignore log in
	 * updateTextProperty reads it.
	 */
	private String spannedRefStyleName;
	
	protected final PrintWriter logger;
	protected final boolean doOutputLog;
	
	protected final String uri;
	
	/**
	 * Bit 0: SVF version 9 or later; bit 1: a command contained a surrogate pair and was rewritten
	 * with numeric references.
	 */
	protected byte surrogateManage;
	
	/**
	 * Reads the three debug flags from system properties once, so they stay fixed for the
	 * instance's life.
	 */
	protected SVFImportDirectHandler(String elementName, String attrName, String attrVal, String[] fullFonts, String[] halfFonts, String[] colors, Map<String, String> formeCommand, PrintWriter logger, String uri, boolean doOutputLog)
	{
		this.elementName = elementName;
		this.attrName = attrName;
		this.attrVal = attrVal;
		this.fullFonts = fullFonts;
		this.halfFonts = halfFonts;
		this.colors = colors;
		this.formeCommand = formeCommand;
		this.commandCount = null != formeCommand ? formeCommand.size() : 0;
		
		this.logger = logger;
		this.doOutputLog = doOutputLog;
		this.uri = uri;
		// proxy is the object the effect libraries call back through, here the handler itself.
		this.proxy = this;
		
		
		this.doDebugLogging = Boolean.getBoolean("jp.co.cybelio.forme2.sax.debug.log");
		this.doCancelOfField = Boolean.getBoolean("jp.co.cybelio.forme2.sax.debug.field.cancel");
		this.doResultOutput = Boolean.getBoolean("jp.co.cybelio.forme2.sax.debug.odf.output");
		// Without a command map, or with cancellation on, user fields are not replaced: their own
		// text is kept and only their bounds are recorded. The non-short-circuit | evaluates both
		// sides with the same result as ||.
		this.doFindUserFieldBound = null == this.formeCommand | this.doCancelOfField;
	}
	
	/**
	 * Versions below 9 store 0 and the rest store 1; prepareExpandedCommand may later add bit 1.
	 */
	protected void setSVFVersion(float ver)
	{
		this.surrogateManage = (byte) (9 > ver ? 0 : 1);
	}
	
	protected boolean useSurrogateChar()
	{
		byte v = this.surrogateManage;
		// Returns bit 1. For version 9 or later it also sets the text area's character mode to
		// that value, e.g. 3 gives true and 1 gives false, while 0 returns false without touching
		// the area.
		boolean res = 1 == (1 & v >>> 1);
		if(1 == (1 & v)) this.getTextArea().setCharOperationMode(res);
		return res;
	}

	/**
	 * Matches only fo:color (length 8) and fo:background-color (length 19), comparing characters
	 * one by one.
	 */
	private boolean isColorAttr(String val)
	{
		int len = val.length();
		switch(len) {
		case 8:
		case 19:
			if ('f' != val.charAt(0) || 'o' != val.charAt(1) || ':' != val.charAt(2)) return false;
			int i;
			if(19 == len) {
				if ('b' != val.charAt(3) || 'a' != val.charAt(4) || 'c' != val.charAt(5)
					|| 'k' != val.charAt(6) || 'g' != val.charAt(7) || 'r' != val.charAt(8)
					|| 'o' != val.charAt(9) || 'u' != val.charAt(10) || 'n' != val.charAt(11)
					|| 'd' != val.charAt(12) || '-' != val.charAt(13))
					return false;
				else i = 14;
			}
			else i = 3;
			if ('c' != val.charAt(i++) || 'o' != val.charAt(i++) || 'l' != val.charAt(i++)
				|| 'o' != val.charAt(i++) || 'r' != val.charAt(i))
				return false;
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Until the target element is confirmed only elementName is examined; a later ODF root then
	 * opens the block, and the root itself falls through to startODFElement, where it is pushed as
	 * an unhandled element.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
			
		// -1 means the ODF root has already closed, so the rest of the stream is skipped.
		if(0 > this.parseState) return;
		
		if(0 == parseState && true == qName.equals(elementName))
			confirmTargetTag(attrs);
		else if(0 < this.parseState && true == isODFRoot(qName))
			openODFBlock();
		
		// Any element whose name ends with styles switches to style collection; the styles root
		// itself is not pushed onto odfElements.
		if(1 < this.parseState)
			if(true == isStylesRoot(qName)) parseState = 5;
			else if(5 == parseState)
				doStyleElement(qName, attrs);
			else startODFElement(qName, attrs);
	}

	/**
	 * In the styles state, closing a style element clears curStyleNm so later property elements
	 * can't attach to it, and closing the styles root returns to state 2.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(5 == this.parseState) {
			if(true == isStylesRoot(qName))
				this.parseState = 2;
			else if(true == qName.endsWith("style")) this.curStyleNm = null;
		}
		else if(1 < this.parseState) endODFElement(qName);
	}
	
	/**
	 * Text is kept only in state 6, that is inside text:p or text:span and not inside a replaced
	 * user field.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(6 == parseState) toODFCharacters(ch, start, length);
	}

	/**
	 * Whitespace the parser reports as ignorable is dropped.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}
	
	private boolean isODFRoot(String qName)
	{
		return true == qName.endsWith("document-content") || true == qName.endsWith("document");
	}

	/**
	 * Checks the last six characters for styles, which matches e.g. office:automatic-styles and
	 * office:styles.
	 */
	private boolean isStylesRoot(String qName)
	{
		final int l = qName.length();
		return 5 < l && 's' == qName.charAt(l -6) && 't' == qName.charAt(l -5) && 'y' == qName.charAt(l - 4)
			&& 'l' == qName.charAt(l -3) && 'e' == qName.charAt(l -2) && 's' == qName.charAt(l -1);
	}

	/**
	 * Maps a handled text element to its case code; 0 means the element is only tracked on the
	 * stack.
	 */
	private int getEnableODFElementType(String qName)
	{
		return true == qName.equals("text:p") ? 1
			: true == qName.equals("text:span") ? 2
			: true == qName.equals("text:s") ? 3
			: true == qName.equals("text:line-break") ? 4
			: true == qName.equals("text:tab") ? 5
			: true == qName.equals("text:user-field-decl") ? 6
			: true == qName.equals("text:user-field-get") ? 7
			: true == qName.equals("text:user-field-decls") ? 8
			: 0;
	}
	
	private void startODFElement(String qName, Attributes attrs) {
		
		int m = this.odfElementsManage, mk, mv;
		String[] arr;
		
		// A zero manage word means the stack was never created; the first array holds 8 names.
		if (0 == m) {
			arr = this.odfElements = new String[mk = 8];
			mv = 0;
		}
		else {
			mk = m >>> 16;
			mv = m << 16 >>> 16;
			// When full, capacity doubles, e.g. 8 to 16, and the used names are copied over.
			if(mk == mv) {
				arr = new String[mk <<= 1];
				System.arraycopy(this.odfElements, 0, arr, 0, mv);
				this.odfElements = arr;
			}
			else arr = this.odfElements;
		}
		arr[mv] = qName;
		this.odfElementsManage = mk << 16 | (mv + 1);
		
		String cnvStr;
		switch(getEnableODFElementType(qName)) {
		case 1: case 2:
			startStyledElement(qName, attrs); return;
			
		case 3:
			// The text:c attribute (the ODF space count) goes to space2text, whose result is
			// appended.
			cnvStr = space2text(attrs.getValue(this.nsMap.get("text"), "c")); break;
			
		case 4:
			cnvStr = String.valueOf(TextUtilityEx.LF); break;
			
		case 5:
			// A tab becomes one space.
			cnvStr = String.valueOf(' '); break;
			
		case 6:
			// Declarations are read only when a command map exists.
			if(null != this.formeCommand)
				doUserFieldDecl(attrs);
			return;
			
		case 7:
			startUserFieldElement(qName, attrs); return;
			
		default: return;
		}
		appendText(cnvStr);
	}
	
	/**
	 * Pops the top name without checking it against qName; the case code comes from qName itself.
	 */
	private void endODFElement(String qName) {
		
		int m = this.odfElementsManage;
		int mv = m << 16 >>> 16;
		
		if(0 < mv) {
			this.odfElements[--mv] = null; 
			this.odfElementsManage = (m >>> 16 << 16 | mv);
			switch(getEnableODFElementType(qName)) {
			// Spans are applied before endStyledElement clears pItem, and case 1 then falls
			// through to close the paragraph.
			case 1:
				applySpannedBounds();
			case 2:
				endStyledElement(qName); return;
				
			case 7:
				endUserFieldElement(); return;
				
			// At the end of the declarations, commands are first cleared if cancellation is on,
			// then those without a declaration are removed, and only the rest are expanded.
			case 8:
				cancelFieldCooperation();
				removeNonexistField();
				prepareExpandedCommand();
				this.xhtmlParser = null;
				return;

			default:
			}
		}
		// Reached for unhandled elements, including the ODF root, whose end stops all further
		// parsing.
		if(true == isODFRoot(qName))
			closeODFBlock();
	}
	
	/**
	 * Keeps a command only if its key's hashCode equals a declared name hash, and removes every
	 * command when nothing was declared. A non-zero count implies a command map, because only
	 * doUserFieldDecl adds hashes and it runs only when formeCommand exists.
	 */
	private void removeNonexistField()
	{
		final int[] arr = this.fieldSpecNameHashs;
		final int count = this.fieldSpecBufManage << 16 >>> 16;
		final Map map = this.formeCommand;
		if(0 < count) {
			final Object[] keys = map.keySet().toArray();
			boolean found;
			for(int i=0, len=keys.length; len>i; i++) {
				found = false;
				final Object key = keys[i];
				// Keys are compared by hashCode, so a different key with an equal hash is kept.
				final int hc = key.hashCode();
				for(int j=0; count>j; j++)
					if(hc == arr[j]) {
						found = true; break;
					}
				if(true != found) map.remove(key);
			}
		}
		else if(0 < this.commandCount) map.clear();
	}
	
	/**
	 * Called at endDocument: removes each command whose declared field has no divided bit set,
	 * then clears all bits. Commands whose key hash is not among the declarations are left alone
	 * here; with no declarations the map is emptied.
	 */
	private void removeUndividedField()
	{
		int count = this.fieldSpecBufManage << 16 >>> 16;

		Map map = this.formeCommand;
		if(null == map || 0 >= map.size()) return;

		if(0 < count) {
			Object[] keys = map.keySet().toArray();
			long[] buf = this.fieldSpecBuf;
			int[] arr = this.fieldSpecNameHashs;
			int blen = buf.length;
			// u is the number of bits the buffer holds, e.g. one long gives 64.
			for(int i=0, len=keys.length, u=blen<<6;;) {
				final Object key = keys[i];
				int j = 0, hc = key.hashCode();
				while(count > j) {
					if(hc == arr[j]) {
						int m = j >>> 6;
						// Bit j sits in word j/64 at position j%64, e.g. j = 70 reads bit 6 of
						// buf[1]; an index past the buffer counts as unset.
						if(u <= j || 1 != (buf[m] >>> (j - (m << 6)) & 1) )
							map.remove(key);
						break;
					}
					++j;
				}
				if(len <= ++i) break;
			}
			for(int i=0; blen>i; i++)
				buf[i] = 0;
		}
		else map.clear();
	}
	
	/**
	 * Replaces each command value with the transformer's output and lets the handler stack its
	 * font notifiers under the key; null or empty values become empty strings and are not
	 * transformed.
	 */
	private void prepareExpandedCommand()
	{
		Map<String, String> map = this.formeCommand;
		if(null == map) return;
		
		FormeCommandTransformer xhtmlp = this.xhtmlParser;
		
		// A fresh cache is created on each call, even when the map is empty.
		this.cmdExpansionCache = new HashMap<String, ProxyReusableStack>(map.size());
		
		for(Map.Entry<String, String> m : map.entrySet()) {
			String prep = m.getValue();
			if(null == prep) m.setValue(prep = "");
			else {
				int len = prep.length();
				if(1 > len) m.setValue(prep = "");
				else {
					XHTMLFormeCommandHandler xhtml;
					
					// Surrogate scanning runs only from SVF version 9 on, and those versions use
					// the code-point handler even when no surrogate is found.
					if( 1 == (1 & this.surrogateManage)) {
						if(1 < len) {
							char prev = prep.charAt(0);
							for(int i=1;;) {
								char cur = prep.charAt(i);
								// Non-short-circuit operators: the rewrite starts when the
								// previous char is a high surrogate or the current one is a low
								// surrogate, and the first such position decides where
								// toSurrogate4XML begins.
								if( '\uD800' <= prev & 0xDBFF >= prev | 0xDC00 <= cur & 0xDFFF >= cur) {
									prep = toSurrogate4XML(prep, i, len, cur, prev);
									// Setting 3 keeps bit 0 and adds bit 1, which useSurrogateChar
									// later reports as true.
									this.surrogateManage = 3;
									break;
								}
								prev = cur;
								if( len <= ++i ) break;
							}
						}
						xhtml = new XHTMLFormeCommandHandlerCP(this);
					}
					else xhtml = new XHTMLFormeCommandHandler(this);
					
					if( null == xhtmlp) xhtmlp = this.xhtmlParser = new FormeCommandTransformer(this);
					xhtmlp.doXHTMLTransform(prep, xhtml);
					
					// The value is replaced by the transformed text, so startUserFieldElement
					// later inserts this form.
					m.setValue(prep = xhtml.toString());
					
					xhtml.fillTagNotifierStack(m.getKey());
				}
			}
		}
	}
	
	/**
	 * Rebuilds prep with the pair ending at pos written as an uppercase hex character reference
	 * and every later high-low pair treated the same way; other characters, including a lone low
	 * surrogate, are copied.
	 */
	private String toSurrogate4XML(String prep, int pos, int len, char low, char pre)
	{
		// Copies everything before the high surrogate at pos - 1; the builder is sized for the
		// longer output.
		StringBuilder res = new StringBuilder(len * 2).append(prep, 0, pos -1);
		res.append('&').append('#').append('x');
		// Worked example: pre 0xD83D and low 0xDE00 give 0x10000 + 0x200 + (0x3D << 10) = 0x1F600,
		// written as &#x1F600;.
		res.append(Integer.toHexString(0x10000 + (low - 0xDC00) + ((pre - 0xD800) << 10)).toUpperCase()).append(';');
		pos++;
		
		if( len > pos ) {
			boolean pendingHigh = false;
			char high = 0;
			do {
				char curc = prep.charAt(pos);
				// A high surrogate is held until the next char shows whether it forms a pair; a
				// held high followed by a non-low char is copied together with that char.
				if( 0xD800 <= curc & 0xDBFF >= curc) {
					high = curc; pendingHigh = true;
				}
				else if(true == pendingHigh) {
					if(0xDC00 <= curc & 0xDFFF >= curc) {
						res.append('&').append('#').append('x')
							.append(Integer.toHexString(0x10000 + (curc - 0xDC00) + ((high - 0xD800) << 10)).toUpperCase()).append(';');
					}
					else res.append(high).append(curc);
					pendingHigh = false;
					high = 0;
				}
				else res.append(curc);
			} while(len > ++pos);
			// A trailing high surrogate is copied unchanged.
			if(true == pendingHigh) res.append(high);
		}
		return res.toString(); 
	}
	
	/**
	 * Handles both text:p and text:span, told apart by the last character; either way, character
	 * collection is switched on at the end.
	 */
	private void startStyledElement(String qName, Attributes attrs) {
		String styleName = attrs.getValue(this.nsMap.get("text"), "style-name");
		if('p' == qName.charAt(qName.length() -1)) {
					
			// A paragraph is created only when none is pending, e.g. for the second text:p of a
			// document after the first one ended.
			if(null == this.pItem)
				try {
					TextArea area = this.getTextArea();
					this.pItem = area.referKernel().newResource2Paragraphs(null, area.textProperty());
				}
				catch(Exception ex) {throw new RuntimeException(ex);}
			
			// Style properties are applied here and again below; the second pass sets the node
			// value to the property element's name before each call.
			updateParagraphTextProperty(styleName);
			
			ProxyElement node;
			// styles may still be Collections.EMPTY_MAP when the document had no styles element;
			// get then returns null and no properties are applied.
			Map style = this.styles.get(styleName);
			String propName = "style:paragraph-properties";
			if(null != style) {
				Map props = (Map) style.get(propName);
				if(null != props) {
					node = new ProxyElement(props);
					node.setNodeValue(propName);
					updateFromElement(node, this.pItem.functions());
				} else node = null;
				
				propName = "style:text-properties";
				props = (Map) style.get(propName);
				if(null != props) {
					// The ProxyElement built for paragraph properties is reused for text
					// properties when it exists.
					if(null == node) node = new ProxyElement(props);
					else node.reset(props);
					node.setNodeValue(propName);
					try {this.pItem.setTextLayerValue(node);}
					catch(Exception ex) {throw new RuntimeException(ex);}
				}
			}
		} else doSpanElement(null != styleName ? styleName : "");
		
		this.parseState = 6;
	}

	/**
	 * Closing a paragraph returns to state 2 and releases pItem; the item is attached only when
	 * the area has no paragraph yet, so a paragraph taken from the area in startDocument is not
	 * added twice.
	 */
	private void endStyledElement(String qName) {
		if('p' == qName.charAt(qName.length() -1)) {
			this.parseState = 2;
			
			ParagraphSilhouette item = this.pItem;
			this.pItem = null;
			TextArea area = this.getTextArea();
			if(null == area.getParagraph())
				area.addparagraph(item);
		} else doSpanElement(null);
	}
	
	/**
	 * In bound-finding mode the field's own text stays in the paragraph and only its start is
	 * recorded. Otherwise the field's command is appended instead, its cached font notifiers move
	 * to spanBoundStack, and state 2 hides the field's own characters until endUserFieldElement.
	 */
	private void startUserFieldElement(String qName, Attributes attrs)
	{
		if(true == this.doFindUserFieldBound) {
			ProxyNotifyingStack nifyStack = this.fieldBoundStack;
			if(null == nifyStack) nifyStack = this.fieldBoundStack = new ProxyNotifyingStack();
			// The start is the current text length, the index where the field's first character
			// will go.
			nifyStack.push(new ProxyBoundTagNotifier(qName,	this.pItem.getText().text().length()));
			return;
		}
			
		String fldNm = attrs.getValue(this.nsMap.get("text"), "name");
		fldNm = getSVFFieldName(fldNm);
		String cmd;
		Map<String, String> map = this.formeCommand;
		// An unknown field or an empty command appends nothing, but the field's own text is still
		// hidden.
		if(null != (cmd = map.get(fldNm)) && 0 < cmd.length()) {
			int start = this.pItem.getText().text().length();
			appendText(cmd);
			ProxyReusableStack revStk = this.cmdExpansionCache.get(fldNm);
			if(null != revStk) {
				ProxyNotifyingStack nifyStack = new ProxyNotifyingStack();
				// Each cached notifier is converted with the insertion start, then the cache is
				// reset so it can serve the next use of the same field.
				revStk.flip();
				while(true != revStk.empty())
					nifyStack.push(((ProxyCmdFontNotifier) revStk.pop()).toSpanNotifier(start));
				revStk.reset();
				// Spans recorded before the field are popped on top of the new entries, and the
				// combined stack replaces spanBoundStack.
				if(null != this.spanBoundStack) {
					this.spanBoundStack.flip();
					while(true != this.spanBoundStack.empty())
						nifyStack.push(this.spanBoundStack.pop());
				}
				this.spanBoundStack = nifyStack;
			}
		}
		this.parseState = 2;
	}
	
	/**
	 * The bound runs from the recorded start to the last character, e.g. start 4 with text length
	 * 9 declares 4 to 8; a field with no text declares nothing.
	 */
	private void endUserFieldElement()
	{
		
		if(true == this.doFindUserFieldBound) {
			ProxyBoundTagNotifier rel = (ProxyBoundTagNotifier) this.fieldBoundStack.pop();
			TextSilhouette txt = this.pItem.getText();
			
			int start = rel.getClippedIndex(), end = txt.text().length() -1;
			if(start <= end) {
				try {txt.declareUserFieldBound(start, end);}
				catch(Exception ex) {throw new RuntimeException(ex);}
			}
		}
		else this.parseState = 6;
	}
	
	/**
	 * State 2: inside the ODF root but outside text.
	 */
	private void openODFBlock() {this.parseState = 2;}
	
	/**
	 * -1 ends all further handling for this stream.
	 */
	private void closeODFBlock() {this.parseState = -1;}

	/**
	 * Each characters callback is appended on its own, so text the parser splits arrives in
	 * pieces.
	 */
	private void toODFCharacters(char[] ch, int offset, int length) {
		appendText(new String(ch, offset, length));
	}
	
	/**
	 * Records one user field declaration. A boolean-typed field stores the hash of its raw name
	 * and sets its divided bit when its value is true. Any other type counts only when
	 * formeCommand holds its SVF field name; that name's hash is then added once, and its bit is
	 * set when the value matches the divide-status pattern with group 3 true.
	 */
	private void doUserFieldDecl(Attributes attrs)
	{
		String name = attrs.getValue(this.nsMap.get("text"), "name");
		String ns = this.nsMap.get("office");
		String valueType = attrs.getValue(ns, "value-type");
		// The value attribute is named after the type, e.g. value-type string reads
		// office:string-value.
		String val = attrs.getValue(ns, new StringBuilder(valueType.length() + 6).append(valueType).append('-')
				.append('v').append('a').append('l').append('u').append('e').toString());
		
		long[] buf = this.fieldSpecBuf;
		int m = this.fieldSpecBufManage, mk = m >>> 16, mv = m << 16 >>> 16;
		// boolean.class.toString() is the primitive's name, boolean.
		if( true == boolean.class.toString().equals(valueType)) {
			int[] arr;
			if(mk == mv) {
				if( 1 > mk) {
					// First declaration: room for 5 hashes and 64 bits.
					this.fieldSpecNameHashs = arr = new int[mk = 5];
					this.fieldSpecBuf = buf = new long[1];
				}
				else {
					arr = new int[mk <<= 1];
					System.arraycopy(this.fieldSpecNameHashs, 0, arr, 0, mv);
					this.fieldSpecNameHashs = arr;
				}
			}
			else arr = this.fieldSpecNameHashs;
			
			// Boolean declarations are appended even when the same name was seen before.
			arr[mv] = name.hashCode();
			if( true == Boolean.parseBoolean(val)) {
				int len = buf.length, u=len<<6;
				int ix = mv >>> 6;
				// The bit buffer grows by one long when the index reaches its end, e.g. index 64
				// with one long adds buf[1] and sets its bit 0.
				if(u <= mv && len == ix)
					System.arraycopy(buf, 0, buf = this.fieldSpecBuf = new long[++len], 0, len -1);
				buf[ix] |= 1L << mv - (ix << 6);
			}
			this.fieldSpecBufManage = mk << 16 | (mv + 1);
			return;
		}

		// Non-boolean declarations are matched under the name the field-name pattern extracts.
		String fld = getSVFFieldName(name);
		if(true == this.formeCommand.containsKey(fld)) {
			int nameHash = fld.hashCode();
			int len, u, ix;
			if(1 <= mk) {
				int[] arr = this.fieldSpecNameHashs;
				len = buf.length; u = len << 6; ix = mv >>> 6;
				boolean found = false;
				for(int j=0;;) {
					if(nameHash == arr[j]) {
						// A field already marked divided is left as it is.
						if(u > j && 1 == (buf[ix] >>> j & 1))
							return;
						found = true;
						// A known field reuses its slot, so its bit is updated in place instead of
						// a new hash being added.
						mv = j; break;
					}
					if(mv <= ++j) break;
				}
				if(mk == mv) {
					if( 1 > mk) {
						this.fieldSpecNameHashs = arr = new int[mk = 5];
						this.fieldSpecBuf = buf = new long[1];
					}
					else {
						arr = new int[mk <<= 1];
						System.arraycopy(this.fieldSpecNameHashs, 0, arr, 0, mv);
						this.fieldSpecNameHashs = arr;
					}
				}
				if(true != found) {
					arr[mv] = nameHash;
					this.fieldSpecBufManage = mk << 16 | (mv + 1);
				}
			}
			else {
				int[] arr;
				this.fieldSpecNameHashs = arr = new int[5];
				arr[0] = nameHash;
				this.fieldSpecBufManage = 5 << 16 | 1;
				this.fieldSpecBuf = buf = new long[1];
				len = 1; u = 64; ix = 0;
			}
			
			Matcher mat = this.fieldDivideStatusRegex;
			if( null == mat) this.fieldDivideStatusRegex = mat = DIVIDE_SW_REGEX_PATTERN.matcher(val);
			else mat.reset(val);
			// Only a full match with group 3 parsing as true marks the field divided; otherwise
			// its bit stays clear and removeUndividedField later drops the command.
			if(true == mat.matches() && true == Boolean.parseBoolean(mat.group(3))) {
				if(u <= mv && len == ix)
					System.arraycopy(buf, 0, buf = this.fieldSpecBuf = new long[++len], 0, len -1);
				buf[ix] |= 1L << mv - (ix << 6);
			}
		}
	}
	
	/**
	 * Returns group 3 when the whole name matches the field-name pattern, else the name unchanged.
	 */
	private String getSVFFieldName(String fldNm)
	{
		Matcher mat = this.fieldNameFinderRegex;
		if(null == mat) {this.fieldNameFinderRegex = mat = FIELD_NAME_REGEX_PATTERN.matcher(fldNm);}
		else mat.reset(fldNm);
		if(true == mat.matches())
			fldNm = mat.group(3);
		return fldNm;
	}
	
	/**
	 * With the cancellation property set every command is dropped, so no field is replaced.
	 */
	private void cancelFieldCooperation()
	{
		if(true != this.doCancelOfField) return;
		
		Map fields;
		if(null != (fields = this.formeCommand)) fields.clear();
	}
	
	/**
	 * A style name opens a span; null ends the newest open span and moves it, with its last
	 * character index, onto spanBoundStack.
	 */
	private void doSpanElement(String style) {
		
		this.spannedRefStyleName = style;
		if( null != style) {
			stackStyleName(style);
		}
		else {
			// The newest open span is bds[0]; the rest shift down one place.
			ProxyBoundTagNotifier[] bds = this.tmpSpanBounds;
			int m = this.tmpSpanBoundsManage;
			ProxySpanNotifier rel = (ProxySpanNotifier) bds[0];
			int len = (m << 16 >>> 16) -1;
			if(0 < len) System.arraycopy(bds, 1, bds, 0, len);
			else bds[0] = null;
			this.tmpSpanBoundsManage = ( m >>> 16 << 16 | len);
			
			// The end is the index of the last character, e.g. text length 12 gives 11; an empty
			// span ends one before its start.
			rel.putRel(this.pItem.getText().text().length() - 1);
			
			stackSpanBound(rel);
		}
	}
	
	/**
	 * Inserts a new span notifier at index 0 and shifts older ones up; growth doubles capacity and
	 * copies straight to index 1.
	 */
	private void stackStyleName(String style)
	{
		int m = this.tmpSpanBoundsManage;
		ProxyBoundTagNotifier[] bds;
		int mk, mv;
		// A zero manage word means no array yet; after endDocument the capacity bits remain, so
		// the array is reused.
		if(0 == m) {
			this.tmpSpanBounds = bds = new ProxyBoundTagNotifier[mk = 5];
			mv = 0;
		}
		else {
			mk = m >>> 16;
			mv = m << 16 >>> 16;
			bds = this.tmpSpanBounds;
			if(mk == mv) {
				ProxyBoundTagNotifier[] grown = this.tmpSpanBounds = new ProxyBoundTagNotifier[mk <<= 1];
				System.arraycopy(bds, 0, grown, 1, mv);
				bds = grown;
			}
			else System.arraycopy(bds, 0, bds, 1, mv);
		}
 
		// The span starts at the current text length, the index of its first character.
		bds[0] = new ProxySpanNotifier(style, this.pItem.getText().text().length());
 		
		this.tmpSpanBoundsManage = mk << 16 | (mv + 1);
	}

	private void stackSpanBound(ProxySpanNotifier rel)
	{
		ProxyNotifyingStack bnds = this.spanBoundStack;
		if(null == bnds) bnds = this.spanBoundStack = new ProxyNotifyingStack();
		bnds.push(rel);
	}

	/**
	 * Compares qualified attribute names; on a match, state 1 lets a following ODF root open the
	 * block, and without one the search goes on at later elements of the same name.
	 */
	private void confirmTargetTag(Attributes attrs) {
	
		for(int i=0, len=attrs.getLength(); len>i; i++) {
			if(	true == attrs.getQName(i).equals(this.attrName)
			&& true == attrs.getValue(i).equals(this.attrVal)) {
				this.parseState = 1;
				break;
			}
		}
	}

	/**
	 * Replaces the empty placeholder with an array-backed map in insertion order, with linear
	 * lookup by equals, starting at 5 slots and doubling; only get and put are overridden. It runs
	 * once per document because startDocument restores the placeholder.
	 */
	protected void initStyleRepository() {
		if(Collections.EMPTY_MAP == this.styles)
			this.styles = new AbstractMap<String, Map>() {
			private String[] keys;
			private Map[] maps;
			private int manage;
			
			@Override public Map get(Object arg0) {
				final int m;
				final int mv;
				if( 0 < (mv = ((m = this.manage) << 16) >>> 16)) {
					final String[] arr = this.keys;
					for(int i=0; mv>i; ++i) if(true == arr[i].equals(arg0)) return this.maps[i];
				}
				return null;
			}
			
			// Replaces the value of an existing key and returns the old one; a new key returns
			// null.
			@Override public Map put(String arg0, Map arg1) {
				final int m;
				if(0 == (m = this.manage)) {
					this.manage = 5 << 16 | 1;
					this.keys = new String[5];
					this.keys[0] = arg0;
					this.maps = new Map[5];
					this.maps[0] = arg1;
					return null;
				}
				final int mv = m << 16 >>> 16;
				String[] arr;
				arr = this.keys;
				Map[] brr;
				brr = this.maps;
				if( 0 < mv)
					for(int i=0; mv>i; ++i)
						if(true == arr[i].equals(arg0)) {
							Map res = brr[i];
							brr[i] = arg1;
							return res;
						}
				
				int mk = m >>> 16;
				if(mk == mv) {
					arr = new String[mk <<= 1];
					System.arraycopy(this.keys, 0, arr, 0, this.keys.length);
					this.keys = arr;
					brr = new Map[mk];
					System.arraycopy(this.maps, 0, brr, 0, this.maps.length);
					this.maps = brr;
				}
				arr[mv] = arg0;
				brr[mv] = arg1;
				this.manage = mk << 16 | (mv +1);
				return null;
			}
		};
	}
	
	/**
	 * Handles every element inside the styles root. A style or default-style element becomes
	 * curStyleNm and records its family, default-style under the name Standard; other elements are
	 * stored as property maps of the current style, only for paragraph and text families.
	 */
	private void doStyleElement(String qName, Attributes attrs) {
		initStyleRepository();
		String name = null;
		if(true == qName.endsWith("default-style")) name = "Standard" ;
		else if(true == qName.endsWith("style")) name = attrs.getValue(this.nsMap.get("style"),"name");
		
		if(null != name)
		{
			this.curStyleNm = name;
			Map ref = this.styles.get(this.curStyleNm);
			
			if(null == ref) {
				ref = new HashMap();
				this.styles.put(this.curStyleNm, ref);
			}
			
			// The family is overwritten each time a style of this name is seen again.
			ref.put("family", attrs.getValue(this.nsMap.get("style"), "family"));
		
		} 
		else if(null != curStyleNm) {
			Map style = this.styles.get(curStyleNm);
			String family = (String) style.get("family");
			// Families other than paragraph and text store nothing.
			int i = true == "paragraph".equals(family) ? 1
					: true == "text".equals(family) ? 2
					: 0;
			
			if(0 < i) {
				int len = attrs.getLength();
				// Attributes are kept in document order by qualified name; an element without
				// attributes shares the immutable empty map.
				Map props = 0 < len ? new LinkedHashMap() : Collections.EMPTY_MAP;
				for(int j=0; len>j; j++)
					props.put(attrs.getQName(j), attrs.getValue(j));
				style.put(qName, props);
				// Each paragraph-family property element creates a new ParagraphEffectLibrary2,
				// which updateFromElement calls through, so paragraph properties can be applied
				// only after one has been seen.
				if(1 == i) {
					this.paragraphEffectLibrary = new ParagraphEffectLibrary2();
				}
			}
		}
	}
	
	/**
	 * Applies a style's paragraph properties to the paragraph functions and its text properties as
	 * the paragraph text layer; an unknown style does nothing.
	 */
	private void updateParagraphTextProperty(String style) {
		
		Map repo = this.styles.get(style);
		if(null != repo) {
			ProxyElement node;
			Map prop = (Map) repo.get("style:paragraph-properties");
			if(null != prop) {
				node = new ProxyElement(prop);
				node.setNodeValue("style:paragraph-properties");
				updateFromElement(node, this.pItem.functions());
			}
			prop = (Map) repo.get("style:text-properties");
			if(null != prop) {
				node = new ProxyElement(prop);
				try {this.pItem.setTextLayerValue(node);}
				catch(Exception ex) {throw new RuntimeException(ex);}
			}
		}
	}
	
	/**
	 * Reuses one scratch list, cleared on every call, and passes it with pItem to the inherited
	 * appendText.
	 */
	private void appendText(CharSequence cSec)
	{
		List<CharSequence> buf = this.tmpAppBuf;
		if(null == buf) {
			buf = this.tmpAppBuf = new AbstractList<CharSequence>() {

				private CharSequence[] buf;
				// high 32 bits: capacity, low 32 bits: count
				private long bufManage;
				
				@Override public boolean add(CharSequence elem)
				{
					long u = this.bufManage;
					CharSequence[] arr;
					int mk, mv;
					// Zero means no array yet; the first array holds 5 entries and each growth
					// doubles it, e.g. 5 to 10.
					if(0L == u) {
						this.buf = arr = new CharSequence[mk = 5];
						mv = 0;
					}
					else {
						mk = (int) (u >>> 32);
						mv = (int) (u << 32 >>> 32);
						arr = this.buf;
						if(mk == mv) {
							CharSequence[] grown = new CharSequence[mk <<= 1];
							System.arraycopy(arr, 0, grown, 0, mv);
							this.buf = arr = grown;
						}
					}
					arr[mv] = elem;
					this.bufManage = (long) mk << 32 | (mv + 1);
					return true;
				}

				@Override public CharSequence get(int index)
				{
					if(0 > index || this.bufManage << 32 >>> 32 < index) throw new ArrayIndexOutOfBoundsException(index);
					return this.buf[index];
				}

				@Override public int size() {return (int) (this.bufManage << 32 >>> 32);}
				
				// Nulls the used slots and zeroes the count while keeping the array and its
				// capacity.
				@Override public void clear()
				{
					int m = (int) (this.bufManage << 32 >>> 32);
					if(0 < m) {
						this.bufManage = this.bufManage >>> 32 << 32;
						for(CharSequence[] buf = this.buf; m>0; m--)
							buf[m -1 ] = null;
					}
				}
			};
		}
		else buf.clear();
		
		appendText(this.pItem, cSec, buf);
	}
	
	private int getSpanCount()
	{
		return null != this.spanBoundStack ? this.spanBoundStack.count() : 0;
	}
	
	/**
	 * Runs at the end of each paragraph: pops every recorded span, looks up its style and applies
	 * its text properties over the span's clipped range, skipping spans whose style is unknown.
	 * The debug block then logs the text length and each text layer with its bounds.
	 */
	private void applySpannedBounds()
	{
		if(true == this.doDebugLogging)
		if(true == this.doOutputLog) this.logger.println(new StringBuilder(128).append('\t').append('<').append(Thread.currentThread().getName())
				.append('>').append(' ').append('t').append('o').append('t').append('a').append('l').append(' ').append('s').append('p')
				.append('a').append('n').append(' ').append('c').append('o').append('u').append('n').append('t').append(' ')
				.append('=').append(' ').append(getSpanCount()).append(' ').append('.').append('.').append('.'));
		if( 0 < getSpanCount()) {
			// Built once per paragraph so each property can be paired with its layer name.
			Map propMap = flipTextPropertyMap();
			ProxySpanNotifier span;
			String styleNm;
			Map style;
			while(true != this.spanBoundStack.empty()) {
				span = (ProxySpanNotifier)this.spanBoundStack.pop();
				styleNm = span.getName();
				style = this.styles.get(styleNm);
				if(null == style) continue;
				try {
					updateTextProperty(
						(Map) style.get("style:text-properties"),
						propMap,
						new int[] {span.getClippedIndex(), span.getNextClippedIndex() }
						);
				} catch (Exception e) {
					throw new RuntimeException(e);
				
				}
			}
		}
		
		if(true == this.doDebugLogging) {
			if(true == this.doOutputLog) {
				this.logger.println(new StringBuilder(128).append('\t').append('t').append('e').append('x').append('t').append(' ').append
						('l').append('e').append('n').append('g').append('t').append('h').append(' ').append('=').append(' ')
						.append(this.pItem.getText().text().length()).append(' ').append('.').append('.').append('.'));
				
				this.logger.println(new StringBuilder(128).append('\t').append('a').append('p').append('p').append('l').append('i').append('e')
						.append('d').append(' ').append('t').append('e').append('x').append('t').append(' ').append('l').append('a').append('y')
						.append('e').append('r').append('s').append(':'));
				// Sorted by layer name so the log order is stable.
				TreeMap sortedPm = new TreeMap(this.pItem.getText().textProperty());
				for(Iterator ite = sortedPm.keySet().iterator(); ite.hasNext();) {
					Object propNm = ite.next();
					this.logger.println(new StringBuilder(32).append('\t').append('\t').append(propNm).append(':'));
					List props = (List) sortedPm.get(propNm);
					for(int i=0, len = props.size(); len>i; i++) {
						ODFProperty prop = (ODFProperty) props.get(i);
						this.logger.println(new StringBuilder(64).append('\t').append('\t').append('\t').append('[').append(i)
								.append(';').append(' ').append(((BoundingAbility) prop).boundStart()).append('-').append(((BoundingAbility) prop).boundEnd())
								.append(']').append('=').append(prop.odfValue()));
					}
				}
			}
		}
	}

	
	
	/**
	 * Sends fo:color and fo:background-color to the color table and all other keys to the font
	 * tables.
	 */
	private String normalizeSpanValue(String key, String arg)
	{
		if( true == isColorAttr(key))
			return normalizeColorValue(key, arg);
		else return normalizeFontNameValue(key, arg);
	}
	
	/**
	 * Converts r,g,b text to #RRGGBB through the shared cache; newInst returns a separate String
	 * copy.
	 */
	protected String toODFColor(String val, boolean newInst)
	{
		synchronized(COLOR_CONVERT_CACHE) {

			// The cache key is the hash of the color text, so two texts with equal hashes share
			// one entry.
			int hash = val.hashCode();
			if(0 < COLOR_CONVERT_CACHE.getLength()) {
				String res = COLOR_CONVERT_CACHE.getCache(hash);
				if(null != res) return true != newInst ? res : new String(res);
			}
			
			// Expects exactly two commas; e.g. 255,128,0 becomes #FF8000.
			StringBuilder build = new StringBuilder(7).append('#');
			int comma = val.indexOf(',');
			
			convertSVFColorToODFColor(val.substring(0, comma), build);
			int st = comma +1;
			comma = val.indexOf(',', st);
			convertSVFColorToODFColor(val.substring(st, comma), build);
			convertSVFColorToODFColor(val.substring(comma +1, val.length()), build);
			
			String res = build.toString();
			COLOR_CONVERT_CACHE.put(hash, res);
			
			return true != newInst ? res : new String(res);
		}
	}
	
	/**
	 * Writes the low byte of a decimal value as two uppercase hex digits, high nibble first, e.g.
	 * 171 gives AB; bits above the low eight are ignored.
	 */
	private StringBuilder convertSVFColorToODFColor(String val, StringBuilder build)
	{
		int v = Integer.parseInt(val, 10), r, rm;
		r = (rm = v & 15) > 9 ? 65 + (rm - 10) : 48 + rm;
		v = v >>> 4;
		rm = v & 15;
		v = rm > 9 ? 65 + (rm - 10) : 48 + rm;
		
		return build.append((char) v).append((char)r);
	}
	
	/**
	 * Turns a 1-based color number into an ODF color from colors. Text that isn't all digits is
	 * returned as is; a number out of range, including 0 or one too large for int, yields
	 * transparent, font-color or invalid depending on the key.
	 */
	private String normalizeColorValue(String key, String arg) {
		int v = -1;
		if( null == colors) return arg;
		try { v = Integer.parseInt(arg) -1; }
		catch(java.lang.NumberFormatException ex) {
			if( true != arg.matches("\\d+")) return arg;
		}
		if(0 > v || colors.length <= v) {
			if(true == key.endsWith("background-color"))
				return "transparent";
			else if(true == key.matches("\\w+[:](\\w*-?)*(line|leader)-?(\\w*-?)*(-color)"))
				return "font-color";
			else if (true == key.endsWith("color"))
				return "invalid";
		}
		// e.g. arg 3 reads colors[2].
		return toODFColor(colors[v], false);
	}
	
	/**
	 * Maps a font number to a name for style:font-name and its -asian variant; other keys return
	 * arg unchanged.
	 */
	private String normalizeFontNameValue(String key, String arg) {
		
		Matcher mat = this.fontRegex;
		if(null == mat) this.fontRegex = mat = FONT_REGEX_PATTERN.matcher(key);
		else mat.reset(key);
		
		if(true == mat.matches()) {
			int v = -1;
			try {
				v = Integer.parseInt(arg);
				String[] ref = null != mat.group(1) ? this.fullFonts : this.halfFonts;
				// Negative numbers clamp to the first font; indexes here are 0-based, unlike
				// colors.
				if(0 > v) v = 0;
				return ref[v];
			}
			catch(NumberFormatException ex) {
				// Digits that overflow int raise a RuntimeException; any other text is taken as a
				// font name.
				if(true != arg.matches("\\d+")) return arg;
				else throw new RuntimeException(new StringBuilder(key).append(" value is not number!!!!").toString());
			}
		}
		else return arg;
	}
	
	

	/**
	 * Inverts pItem's text property map so each property maps back to its layer name.
	 */
	private Map flipTextPropertyMap() {

		Map flipped = new HashMap();
		for(Map.Entry elem : (Set<Map.Entry>) this.pItem.textProperty().entrySet())
			flipped.put(elem.getValue(), elem.getKey());
			
		return flipped;
	}

	/**
	 * For each known property, takes the matching attribute from the span style, normalizes it,
	 * and adds a custom layer over rel when TextFormat accepts the value for that layer; rejected
	 * values are only logged.
	 */
	private void updateTextProperty(Map textProps, Map<ODFProperty, String> propMap, int[] rel) throws Exception {
		TextSilhouette text = this.pItem.getText();
		Iterator<Map.Entry<ODFProperty, String>> ite = propMap.entrySet().iterator(); 
		while(ite.hasNext()) {
			Map.Entry<ODFProperty, String> entry = ite.next();
			Object withData, layerName, property = entry.getKey();
			
			withData = textProps.get( ((ODFProperty)property).formatName() );
			if(null != withData) {
				withData = normalizeSpanValue(((ODFProperty) property).formatName(), (String) withData);
				if(true == TextFormat.judgeDataFormat((String) (layerName = entry.getValue()), (String) withData)) {
					text.adhibitLayer((BoundingAbility) newCustomLayer( layerName, withData, rel));
					continue;
				}
				if(true == this.doOutputLog) {
					this.logger.println(new StringBuilder(64).append("ignore:\t").append(this.spannedRefStyleName)
							.append('\t').append(((ODFProperty)property).formatName()).append('=').append(withData));
				}
			}
		}
	}
	
	/**
	 * Instantiates a custom layer class by name through reflection, using its (String, int, int)
	 * constructor with the value and the span's start and end.
	 */
	private Object newCustomLayer(Object layerName, Object value, int[] rel) throws Exception {
		StringBuilder nm;
		if(null == this.layerNmStamper) {
			this.layerNmStamper = nm = new StringBuilder(64).append('j').append('p').append('.').append('c').append('o').append('.');
			this.layerNmStamper.append("cybelio").append('.').append('f').append('o').append('r').append('m');
			this.layerNmStamper.append('e').append('2').append('.').append('l').append('a').append('y').append('e').append('r');
			this.layerNmStamper.append('.').append('t').append('e').append('x').append('t').append('.').append('c').append('u');
			this.layerNmStamper.append('s').append('t').append('o').append('m').append('s').append('.');
		} else nm = this.layerNmStamper;
		
		Class fclass = Class.forName(nm.append(layerName).toString());
		// Cuts the builder back to the 40-character prefix so the next call appends a fresh layer
		// name.
		nm.setLength(40);
		Constructor con = fclass.getConstructor(String.class, int.class, int.class);
		return con.newInstance(value, rel[0], rel[1]);
	}

	/**
	 * Debug output: saves the text area's ODx to a temp file named after its unique id; any
	 * failure is only logged.
	 */
	private void outputResult()
	{
		try {
			File result = File.createTempFile(getTextArea().unique(), ".xml").getCanonicalFile();
			ODFXMLController.I_O.saveOdx(getTextArea().getODx(), result.toString());
		}
		catch(Exception ex) {
			if(true == this.doOutputLog) {
				this.logger.println("output service isn't available now!!!!");
				ex.printStackTrace(this.logger.realPrintWriter());
			}
		}
	}
	
	
	public void setDocumentLocator(Locator locator) {
	}

	/**
	 * Resets per-document state: current paragraph from the text area, styles to the empty
	 * placeholder, and a new namespace map.
	 */
	public void startDocument() throws SAXException {
		this.pItem = this.getTextArea().getParagraph();
		this.styles = Collections.EMPTY_MAP;
		this.nsMap = new LinkedHashMap<String, String>();
	}

	/**
	 * Drops undivided commands, releases the namespace map, and zeroes the open-span count while
	 * keeping its capacity.
	 */
	public void endDocument() throws SAXException {
		removeUndividedField();
		this.nsMap = null;
	
		if(true == this.doResultOutput) outputResult();
		this.tmpSpanBoundsManage = this.tmpSpanBoundsManage >>> 16 << 16;
	}
	
	/**
	 * SAX reports prefix mappings before the startElement that declares them, so lookups through
	 * nsMap see them.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		this.nsMap.put(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		this.nsMap.remove(prefix);
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}
	
	
	
	/**
	 * Passes the ParagraphImplReader method and its arguments to the paragraph effect library's
	 * callUp; any Throwable, including a missing method, is rethrown as RuntimeException.
	 */
	public void updateFromElement(Element node, Map repository) {
		try {
			this.paragraphEffectLibrary.callUp(null
					, ParagraphImplReader.class, this.proxy
					, ParagraphImplReader.class.getMethod("updateFromElement", Element.class, Map.class)
					, new Object[] {node, repository});
		}
		catch(Throwable ex) {throw new RuntimeException(ex);}
	}
	
	
	/**
	 * Creates the text effect library lazily and shares it with toOptimumCustoms and
	 * extendDuration; the interface method and its arguments go to callUp, and any Throwable is
	 * rethrown as RuntimeException.
	 */
	public void loadProperties(
			  Element textNode
			, Map textsSets
			, Map expandProperty
			, int start, int end) {
		
		TextEffectLibrary2 textEffectLibrary = this.textEffectLibrary;
		if(null == textEffectLibrary) this.textEffectLibrary = (textEffectLibrary = new TextEffectLibrary2());
		
		try {
			textEffectLibrary.callUp(null
					, TextEffectReader.class, this.proxy
					, TextEffectReader.class.getMethod("loadProperties", Element.class, Map.class, Map.class, int.class, int.class)
					, new Object[] {textNode, textsSets, expandProperty, start, end });
		}
		catch(Throwable ex) {throw new RuntimeException(ex);}
	}
	
	/**
	 * Same lazy library and callUp pattern, for toOptimumCustoms.
	 */
	public void toOptimumCustoms(Map textsSets) {
		TextEffectLibrary2 textEffectLibrary = this.textEffectLibrary;
		if(null == textEffectLibrary) this.textEffectLibrary = (textEffectLibrary = new TextEffectLibrary2());
		
		try {
			textEffectLibrary.callUp(null
					, TextEffectReader.class, this.proxy
					, TextEffectReader.class.getMethod("toOptimumCustoms", Map.class)
					, new Object[] {textsSets });
		}
		catch(Throwable ex) {throw new RuntimeException(ex);}
	}
	
	/**
	 * Same lazy library and callUp pattern, for extendDuration.
	 */
	public void extendDuration(
			  Map textsSets
			, Map markerFrag
			, int extendStart
			, int extendEnd) {
		
		TextEffectLibrary2 textEffectLibrary = this.textEffectLibrary;
		if(null == textEffectLibrary) this.textEffectLibrary = (textEffectLibrary = new TextEffectLibrary2());
		
		try {
		textEffectLibrary.callUp(null
				, TextEffectReader.class, this.proxy
				, TextEffectReader.class.getMethod("extendDuration", Map.class, Map.class, int.class, int.class)
				, new Object[] {textsSets, markerFrag, extendStart, extendEnd });
		}
		catch(Throwable ex) {throw new RuntimeException(ex);}
	}
	
}
