/*
 * Converts the platform's current TextArea into a DOM Document rooted at an ODF
 * office:document-content element. That document holds automatic styles, user-field declarations
 * and text:p paragraphs with spans, spaces, tabs, line breaks and user-field references. Most
 * intermediate objects are dynamic proxies built in distill, and each handler dispatches on the
 * called method's declaring class, name or return type. Data flows from bindParagraph through
 * associateBinder, bindUserField and doTextSpanner. newProxyFactory must run before any node
 * builder, because all of them read the shared proxy field as their element factory. fusionX
 * assembles the three parts, renames and merges user-field declarations, and may store the result.
 */
package jp.co.cybelio.forme2.control;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import jp.co.cybelio.forme2.VersionInfo;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.unit.function.layer.TextLayerMapper;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFuncMapper;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextCastReference;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyBuilder;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyComparator;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyOptimizer;
import jp.co.cybelio.forme2.unit.odf.ODFPropertySequence;
import jp.co.cybelio.forme2.unit.odf.ODFStyleNameStamper;
import jp.co.cybelio.forme2.unit.odf.ODFTextPropertySequence;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.util.text.RegexLibrary;
import jp.co.cybelio.forme2.util.xml.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;

/**
 * Also implements InvocationHandler itself, but its own invoke always throws; the handlers that do
 * the work are anonymous classes created inside distill, newProxyFactory, newTextBinder and the
 * other builders.
 */
public class ODFWriter extends ODFPlatform implements InvocationHandler {
	/**
	 * Element factory proxy set by newProxyFactory; the node builders, toTextContent,
	 * distributeMarkup and the declaration merging cast it to ODFDOMFactory, so it must be set
	 * before any of them runs.
	 */
	private transient Object proxy;
	/**
	 * When true, fusionX passes the finished document to saveODF before returning it; only the
	 * boolean constructor can set it, otherwise it stays false.
	 */
	private transient boolean doStoreODF;

	public ODFWriter(){
		super();
	}

	/**
	 * Uses the platform's boolean constructor with false and records whether results are also
	 * stored through saveODF.
	 */
	public ODFWriter(final boolean doStoreODF){
		super(false);
		this.doStoreODF = doStoreODF;
	}

	/**
	 * Ignores input and converts the platform's current text area; any failure, checked or not, is
	 * rethrown wrapped in UnsupportedOperationException, so callers see a single exception type.
	 */
	@Override
	public Object transchange(final Object input) {
		try{
			return parse(getTextArea());
		}catch(final Throwable ex){
			throw new UnsupportedOperationException(ex);
		}
	}

	/**
	 * The finally block clears the stored text area on success and on failure, so one setTextArea
	 * feeds at most one conversion.
	 */
	private Document parse(final TextArea textArea)throws Exception{
		try{
			return parseTextArea(textArea);
		}finally{
			setTextArea(null);
		}
	}

	/**
	 * distill computes the paragraph bindings, style names and field lists at once, while the span
	 * lists are produced only when toSpanTextNode asks for relations. newProxyFactory runs in
	 * between, so the three node builders find a fresh factory and document.
	 */
	private Document parseTextArea(final TextArea textArea)throws Exception{

		final ODFMateria materia= distill(textArea);

		newProxyFactory();
		return fusionX(toStylesNode(materia.getParagraphStyler()), toFieldDeclsNode(materia.getUserFieldDeclBinder()), toSpanTextNode(materia.getTextSpanner()));
	}

	/**
	 * Builds the conversion model as a chain of proxies: paragraph bindings from bindParagraph,
	 * style allocation from associateBinder, user-field lists from bindUserField and a span list
	 * from doTextSpanner. All handlers close over the local libraries and results, so each distill
	 * call has its own state.
	 */
	private ODFMateria distill(final TextArea area)throws Exception{

		final ParagraphEffectLibrary2 paragraphLibrary= new ParagraphEffectLibrary2();
		final TextEffectLibrary2 textLibrary= new TextEffectLibrary2();
		final HashMap<String, Object> textAttributeMap= new HashMap<String, Object>();

		@SuppressWarnings("unchecked")
		final ParagraphBinder paragraphBinder= (ParagraphBinder)newProxyHandle(ParagraphBinder.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
				return bindParagraph(area, textAttributeMap, paragraphLibrary, textLibrary);
			}
		});

		@SuppressWarnings("unchecked")
		final ParagraphStyler styler= (ParagraphStyler)newProxyHandle(ParagraphStyler.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
				return associateBinder((ParagraphBinder2)args[0]);
			}
		});

		@SuppressWarnings("unchecked")
		final UserFieldDeclBinder userFieldDeclBinder= (UserFieldDeclBinder)newProxyHandle(UserFieldDeclBinder.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
				return bindUserField((ParagraphBinder2)args[0]);
			}
		});

		// Yields three lists. [0] holds paragraph-properties maps and [1] text-properties maps,
		// each with one map when a paragraph exists and none otherwise. [2] holds the paragraph's
		// TextBinder, or a single null entry when the area has no paragraph.
		final List<?>[] paragraphBindings= (List<?>[])paragraphBinder.bind();
		// Serves paragraph data by index. ODFPropertySequence calls (propertyAt in allocParagraph)
		// return a two-family map, and size calls return the count of paragraph maps. numberOf
		// returns the TextBinder, and the two stamp getters return a stamper packed over the
		// paragraph or text library.
		@SuppressWarnings("unchecked")
		final ParagraphBinder2 paragraphBinder2= (ParagraphBinder2)newProxyHandle(ParagraphBinder2.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
				final Class<?> declaringClass= method.getDeclaringClass();
				// Each call builds a fresh LinkedHashMap with paragraph-properties before
				// text-properties, so its toString, used as the dedup key in allocParagraph, has a
				// stable order.
				if(true == ODFPropertySequence.class.equals(declaringClass)){
					return new LinkedHashMap(){{
						put("style:paragraph-properties", paragraphBindings[0].get((Integer)args[0]));
						put("style:text-properties", paragraphBindings[1].get((Integer)args[0]));
					}};
				}

				final String name= method.getName();
				// Size follows the paragraph-properties list, so an area without a paragraph
				// reports zero paragraphs even though list [2] holds one null entry.
				if(true == ODFParagraphOutputReference.class.equals(declaringClass)){
					if(true == name.startsWith("size")){
						return paragraphBindings[0].size();
					}else if(true == name.startsWith("number")){
						return paragraphBindings[2].get((Integer)args[0]);
					}
				}else if(true == ParagraphBinder2.class.equals(declaringClass)){
					// The fourth character of the method name picks the stamper: 'P' in
					// getPSStamp, 'T' in getTSStamp. A ParagraphBinder2 method with any other
					// fourth letter falls through to the exception.
					switch(name.charAt(3)){
					case 'P':
						return pack(ODFStyleNameStamper.class, paragraphLibrary);
					case 'T':
						return pack(ODFStyleNameStamper.class, textLibrary);
					}
				}

				throw new UnsupportedOperationException("'"+method.toString()+"' is unknown!!!!");
			}
		});

		// [0] is the paragraph style name per paragraph. [1] holds, per paragraph, a map from
		// segment bounds to text style name. [2] maps every allocated style name to its family
		// properties.
		final Object[] styledData= (Object[])styler.assoc(paragraphBinder2);

		// textStyleAt(p) returns a lookup proxy over styledData[1].get(p), allocatedStyle returns
		// the map in styledData[2], and styleAt(p) returns styledData[0].get(p). The List.get
		// calls are reflective and reuse the called method's parameter types.
		@SuppressWarnings("unchecked")
		final ODFStylerLauncher styleLauncher= (ODFStylerLauncher)newProxyHandle(ODFStylerLauncher.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
				final Class<?> declaringClass= method.getDeclaringClass();
				if(true == ODFStylerLauncher.class.equals(declaringClass)){
					return getTextStyle((Map)List.class.getMethod("get", method.getParameterTypes()).invoke(styledData[1], args));
				}else if(true == ODFAutomaticStyleReference.class.equals(declaringClass)){
					return styledData[2];
				}else if(true == ODFParagraphWithStyleReference.class.equals(declaringClass)){
					return List.class.getMethod("get", method.getParameterTypes()).invoke(styledData[0], args);
				}

				throw new UnsupportedOperationException("'"+method.toString()+"' is unknown!!!!");
			}
		});

		// [0] is the flat list of all user-field texts in paragraph order. [1] holds one list of
		// field bounds per paragraph that has user fields.
		@SuppressWarnings("unchecked")
		final Object[] userFieldDecls= (Object[])userFieldDeclBinder.bind(paragraphBinder2);
		// size and iterator read the flat name list, fieldzAt reads the per-paragraph bound lists,
		// and indexOf goes through getBounds. allocatedDecl returns a Set proxy that reuses this
		// same handler, so iterating the declarations walks the name list, duplicates included.
		@SuppressWarnings("unchecked")
		final UserFieldDeclBinder2 userFieldBinder2= (UserFieldDeclBinder2)newProxyHandle(UserFieldDeclBinder2.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object binder, Method method, final Object[] args)throws Throwable{
				final String name= method.getName();
				Object proxy= binder;
				if(true == name.startsWith("index")){
					return getBounds((UserFieldDeclBinder2)binder, args);
				}else if(true == name.startsWith("size")){
					proxy= userFieldDecls[0];
					method= Collection.class.getMethod(name, method.getParameterTypes());
				}else if(true == name.startsWith("fieldz")){
					proxy= userFieldDecls[1];
					method= List.class.getMethod("get", method.getParameterTypes());
				}else if(true == name.startsWith("alloc")){
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Set.class}, this);
				}else if(true == name.equals("iterator")){
					return Collection.class.getMethod(method.getName(), method.getParameterTypes()).invoke(userFieldDecls[0], args);
				}
				return method.invoke(proxy, args);
			}
		});

		// toSpan runs only when the reference below is asked for its relations, and each such call
		// rebuilds the span list from the three proxies.
		final TextSpanner textSpanner= (TextSpanner)newProxyHandle(TextSpanner.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
				return doTextSpanner((ParagraphBinder2)args[0], (UserFieldDeclBinder2)args[1], (ODFStylerLauncher)args[2]);
			}
		});

		@SuppressWarnings("unchecked")
		final ODFRelatedTextReference textSpannerRef= (ODFRelatedTextReference)newProxyHandle(ODFRelatedTextReference.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Throwable{
				return textSpanner.toSpan(paragraphBinder2, userFieldBinder2, styleLauncher);
			}
		});

		// The serializer classes are loaded by name here, so a missing serializer library makes
		// distill, and therefore transchange, fail.
		final Object serializerTarget=createSerializer();
		@SuppressWarnings("unchecked")
		final XMLSerializer xmlSerializer= (XMLSerializer)newProxyHandle(XMLSerializer.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Throwable{
				final Class<?> clazz= serializerTarget.getClass();
				return clazz.getMethod(method.getName(), method.getParameterTypes()).invoke(serializerTarget, args);
			}
		});

		// Dispatches on the accessor's return type, not its name: getParagraphStyler gets the
		// style launcher, getUserFieldDeclBinder the user-field binder and getTextSpanner the span
		// reference.
		return (ODFMateria)newProxyHandle(ODFMateria.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Exception{
				final Class<?> returnType= method.getReturnType();
				if(true == ODFStylerLauncher.class.equals(returnType)){
					return styleLauncher;
				}else if(true == UserFieldDeclBinder2.class.equals(returnType)){
					return userFieldBinder2;
				}else if(true == ODFRelatedTextReference.class.equals(returnType)){
					return textSpannerRef;
				}
				throw new UnsupportedOperationException(returnType.getSimpleName());
			}
		});
	}

	/**
	 * Builds the output in the factory's document: a root with namespace declarations, fcore:id
	 * and office:version, then office:automatic-styles (only if any style exists) and office:body.
	 * Inside office:text come text:user-field-decls (only if any) and then the paragraphs, each
	 * part deep-copied with importNode. makeODFDOM always returns the same document, so a second
	 * fusionX on one factory would try to add a second root element.
	 */
	private Document fusionX(final Node styles, final Node decls, final Node text)throws Exception{

		final ODFDOMFactory doml= (ODFDOMFactory)proxy;
		boolean isFONS= false;
		final Document doc= doml.makeODFDOM();
		final Element root= doml.makeElement("office", "document-content");
		doc.appendChild(root);
		doml.setNamespace(root, "office");
		doml.setNamespace(root, "text");
		doml.setNamespace(root, "style");
		doml.setNamespace(root, "fcore");
		// The serial number comes from the version string and is Long.MIN_VALUE when nothing can
		// be parsed.
		doml.setAttribute(root, "fcore", "id", String.valueOf(getSerialNumber()));
		doml.setAttribute(root, "office", "version", "1.1");
		final Element body= doml.makeElement("office", "body");
		final Element text_body= doml.makeElement("office", "text");
		body.appendChild(text_body);
		final NodeList sheets= styles.getChildNodes();
		final int sheetMax= sheets.getLength();
		// Appended to root before body is, so the automatic styles precede office:body in document
		// order.
		if(0 < sheetMax){
			final Element autoStyles= doml.makeElement("office", "automatic-styles");
			root.appendChild(autoStyles);
			// The XPath count is read as a boolean, so a single attribute with an "fo:" prefix
			// anywhere under the styles turns the flag on.
			isFONS= XPathFactory.evalBoolean("count(//@node()[starts-with(name(),'fo:')])", styles);
			if(true == isFONS)
				doml.setNamespace(root, "fo");

			for(int index= 0; sheetMax > index; ++index)
				autoStyles.appendChild(doc.importNode(sheets.item(index), true));
		}

		root.appendChild(body);
		final NodeList declSet= decls.getChildNodes();
		final int declMax= declSet.getLength();
		if(0 < declMax){
			final Element decl= doml.makeElement("text", "user-field-decls");
			text_body.appendChild(decl);
			for(int index= 0; declMax > index; ++index)
				decl.appendChild(doc.importNode(declSet.item(index), true));
		}

		final NodeList partSet= text.getChildNodes();
		// The text part is searched only when the styles did not already cause the fo declaration,
		// so it is declared at most once.
		if(true != isFONS)
			if(true == XPathFactory.evalBoolean("count(//@node()[starts-with(name(),'fo:')])", text))
				doml.setNamespace(root, "fo");

		final int partMax= partSet.getLength();
		for(int index= 0; partMax > index; ++index){
			final Node node= partSet.item(index);
			// Only element children are copied, so text or whitespace nodes between the generated
			// paragraphs are dropped.
			if(Node.ELEMENT_NODE == node.getNodeType())
				text_body.appendChild(doc.importNode(node, true));
		}

		// Runs once every part is in place, because it searches the whole document for user-field
		// name attributes in both the declarations and the text:user-field-get elements.
		boostUserFieldNames(doc);

		if(true == doStoreODF)
			saveODF(doc);
		return doc;
	}

	/**
	 * Creates one namespace-aware document and a factory proxy bound to it. make…Element builds a
	 * prefixed element there, makeODFDOM returns the document itself, makeFragment returns a new
	 * fragment, setNamespace adds an xmlns:prefix attribute and setAttribute adds a namespaced
	 * attribute. append… adds a text node, and unmatched calls return null. Storing the proxy
	 * replaces any earlier factory, so each conversion starts with a fresh document.
	 */
	@SuppressWarnings("unchecked")
	private ODFDOMFactory newProxyFactory()throws Exception{
		final DocumentBuilderFactory builderFactory= DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		final Document odfdom= builderFactory.newDocumentBuilder().newDocument();
		proxy= newProxyHandle(ODFDOMFactory.class, new InvocationHandler(){

			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Throwable{
				final Class<?> declaringClazz= method.getDeclaringClass();
				if(true == declaringClazz.isAssignableFrom(ODFDOMFactory.class)){
					final String name= method.getName();
					if(true == name.startsWith("make")){
						if(true == name.endsWith("Element"))
							return makeElement(odfdom, (String)args[0], (String)args[1]);
						else if(true == name.endsWith("ODFDOM"))
							return odfdom;
						else if(true == name.endsWith("Fragment"))
							return odfdom.createDocumentFragment();
					}else if(true == name.startsWith("set")){
						if(true == name.endsWith("Namespace"))
							setAttribute((Element)args[0], "xmlns", (String)args[1], getNSURI((String)args[1]));
						else if(true == name.endsWith("Attribute"))
							setAttribute((Element)args[0], (String)args[1], (String)args[2], (String)args[3]);
					}else if(true == name.startsWith("append")){
						((Node)args[0]).appendChild(odfdom.createTextNode((String)args[1]));
					}
				}
				return null;
			}
		});
		return (ODFDOMFactory)proxy;
	}

	/**
	 * Joins the prefix and local name into a qualified name and resolves the prefix's namespace
	 * URI through getNSURI; ("text", "p") creates text:p in the text namespace.
	 */
	private Element makeElement(final Document doc, final String nsSign, final String uName){
		final StringBuilder builder= new StringBuilder(nsSign.length()+uName.length()+1);
		final String qname= builder.append(nsSign).append(':').append(uName).toString();
		return doc.createElementNS(getNSURI(nsSign), qname);
	}
	/**
	 * Uses the same naming rule for attributes; setNamespace passes "xmlns" as the prefix, which
	 * yields for example xmlns:style with the style namespace URI as its value.
	 */
	private void setAttribute(final Element ele, final String nsSign, final String uName, final String attr){
		final StringBuilder builder= new StringBuilder(nsSign.length()+uName.length()+1);
		final String qname= builder.append(nsSign).append(':').append(uName).toString();
		ele.setAttributeNS(getNSURI(nsSign), qname, attr);
	}

	/**
	 * Reads VersionInfo.info() and first looks for six digits, "T", seven to nine digits, an
	 * underscore and three or more digits, returning the trailing number, so a match ending
	 * "_0123" gives 123. Failing that, a string longer than eleven characters is searched for
	 * twelve consecutive digits, which are returned negated. Any exception, including an int
	 * overflow in parseInt, yields Long.MIN_VALUE, as does finding neither pattern.
	 */
	private long getSerialNumber(){
		final String info;
		Matcher m= null;
		Object arh= null;
		try{
			final Pattern p= Pattern.compile("\\d{6}T\\d{7,9}_(\\d{3,})");
			info= VersionInfo.info();
			m= p.matcher(info);
			if(true == m.find())
				return Integer.parseInt(m.group(1));
		}catch(final Exception ex){
			return Long.MIN_VALUE;
		}
		if(11 < info.length()){
			p: {
				final Pattern p= Pattern.compile("(\\d{12})");
				m= p.matcher(info);
				if(true == m.find()){
					final String mis= m.group(1);
					arh= -1L;
					// Multiplying by -1L turns "123456789012" into -123456789012, so values from
					// this fallback are never positive while the first pattern never gives
					// negative ones.
					arh= Long.parseLong(mis) * ((Long)arh);
					return (Long)arh;
				}
			}
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Builds the binding lists for the area's single paragraph using packed views of the paragraph
	 * and text effect libraries. It then pulls the area-level text and paragraph properties. Each
	 * paragraph-level map is passed to the matching comparator's compareProperties, with the
	 * area-level map as the first argument. The area's text properties are also left in
	 * textProperties, the map owned by distill.
	 */
	@SuppressWarnings("unchecked")
	private Object bindParagraph(final TextArea textArea, final Map<String, Object> textProperties, final ParagraphEffectLibrary2 pel, final TextEffectLibrary2 tel)throws Exception{

		final ParagraphSilhouette ps= textArea.getParagraph();
		final List[] lists= new List[3];
		final ParagraphFuncMapper pf= (ParagraphFuncMapper)pack(ParagraphFuncMapper.class, pel);
		// A missing paragraph is not an error: the paragraph and text lists stay empty and list
		// [2] gets one null, so the paragraph count becomes zero.
		final boolean isParagraph= null != ps;
		lists[0]= toFamilyProperties(ps, pf, isParagraph);

		final TextLayerMapper tl= (TextLayerMapper)pack(TextLayerMapper.class, tel);
		lists[1]= toFamilyProperties(ps, tl, isParagraph);
		final ODFPropertyComparator textComparator= (ODFPropertyComparator)pack(ODFPropertyComparator.class, tel);
		if(true==isParagraph)
			lists[2]= childTextProperties(ps, lists[1], tl, textComparator);
		else{
			lists[2]= new ArrayList<TextBinder>(1);
			lists[2].add(null);
		}
		textProperties.putAll(tl.pulloutProperties(textArea.textProperty()));

		optimumFamilyProperties(lists[1], textProperties, textComparator);
		final ODFPropertyComparator pc= (ODFPropertyComparator)pack(ODFPropertyComparator.class, pel);
		optimumFamilyProperties(lists[0], pf.pulloutProperties(textArea.referKernel()), pc);

		return lists;
	}

	/**
	 * Calls compareProperties once per map in list order; an empty list makes it a no-op.
	 */
	@SuppressWarnings("unchecked")
	private void optimumFamilyProperties(final List list, @SuppressWarnings("rawtypes") final Map properties, final ODFPropertyComparator cmp)throws Exception{
		final int prpMax= list.size();
		for(int prpIdx= 0; prpMax > prpIdx; ++prpIdx)
			cmp.compareProperties(properties, (Map)list.get(prpIdx));
	}

	/**
	 * Returns one properties map for a paragraph, taken from its functions or its text properties
	 * depending on the mapper type, and an empty list when there is no paragraph.
	 */
	@SuppressWarnings("unchecked")
	private List toFamilyProperties(final ParagraphSilhouette ps, final ODFPropertyBuilder ope, final boolean isParagraph)throws Exception{
		final List unit= new ArrayList<Map<String,?>>(1);
		Map op= null;
		if(true==isParagraph)
			if(true==ope instanceof ParagraphFuncMapper)
				op= ((ParagraphFuncMapper)ope).pulloutProperties(ps.functions());
			else if(true==ope instanceof TextLayerMapper)
				op= ope.pulloutProperties(ps.textProperty());
		if(true==isParagraph)
			unit.add(op);
		return unit;
	}

	/**
	 * Builds the paragraph's TextBinder and, through removeGarbageProperty, compares the
	 * paragraph-level text map with the text's segment maps. The binder is returned in a
	 * one-element list so it lines up with index 0 of the other lists.
	 */
	@SuppressWarnings("unchecked")
	private List childTextProperties(final ParagraphSilhouette pt, final List styles, final TextLayerMapper tl, final ODFPropertyComparator cmp)throws Exception{
		final ODFTextOutputReference binder= newTextBinder(pt.getText(), tl, cmp);
		final List unit= new ArrayList<ODFTextOutputReference>(1);
		if(null != binder)
			binder.removeGarbageProperty((Map<String, Object>)styles.get(0));
		unit.add(binder);
		return unit;
	}

	/**
	 * allocParagraph runs before allocText and both write into the same LinkedHashMap, so
	 * paragraph styles precede text styles in automatic-styles. The checked wrappers make a
	 * wrongly typed insertion fail at once with ClassCastException. allocMap serves only as
	 * scratch space and is cleared after each pass.
	 */
	@SuppressWarnings("unchecked")
	private Object associateBinder(final ParagraphBinder2 binder)throws Exception{

		final int styleCnt= binder.size();
		final ArrayList<String> paragraphStyles= new ArrayList(styleCnt);
		final ArrayList textStyleRefs= new ArrayList(styleCnt);
		final LinkedHashMap txMap= new LinkedHashMap();
		final HashMap<String, String> allocMap= new HashMap<String, String>();

		allocParagraph(binder, Collections.checkedList(paragraphStyles, String.class), Collections.checkedMap(txMap, String.class, Map.class), allocMap, styleCnt);
		allocText(binder, Collections.checkedList(textStyleRefs, Map.class), txMap, allocMap, styleCnt);
		return new Object[]{paragraphStyles, textStyleRefs, txMap};
	}

	/**
	 * Names each distinct paragraph property map, keyed by its toString, so paragraphs with equal
	 * content share a name, and a map whose families are all empty gets "Standard". The counter
	 * advances for every new key, Standard included, so paragraphs A, A, empty, B get stamp(1),
	 * stamp(1), Standard, stamp(3). The first map seen for a name becomes that style's content.
	 */
	@SuppressWarnings("unchecked")
	private void allocParagraph(final ParagraphBinder2 binder, final List paragraphStyles, final Map<String, Map<String, ?>> styleMap, final Map<String, String> allocMap, final int styleCnt)throws Exception{

		final ODFStyleNameStamper ps= binder.getPSStamp();
		try{
			for(int order= 1, idx= 0, propsNums=0; styleCnt> idx; ++idx, propsNums=0){
				final Map<String, ?> styled= binder.propertyAt(idx);
				final String hash= styled.toString();
				if(false == allocMap.containsKey(hash)){
					final Set<?> families= styled.keySet();
					// The empty-bodied loop sums the sizes of all family maps; only that total
					// decides between a stamped name and Standard.
					for(final Iterator<?> iter= families.iterator(); true == iter.hasNext(); propsNums += ((Map)styled.get(iter.next())).size());
					allocMap.put(hash, (0 < propsNums)? ps.toStyleName(order) : "Standard");
					++order;
				}
				final String refStr= allocMap.get(hash);
				paragraphStyles.add(refStr);
				if(false == styleMap.containsKey(refStr))
					styleMap.put(refStr, styled);
			}
		}finally{
			allocMap.clear();
		}
	}

	/**
	 * Names each distinct per-segment text property map with the text stamper, numbering from 1
	 * independently of paragraph styles. A segment whose map is null, as getBounds2Prop gives for
	 * empty properties, gets a null style name because allocMap never stores a null key;
	 * toTextContent then writes no span. Each new name's map is stored wrapped by
	 * createTextProperty.
	 */
	@SuppressWarnings("unchecked")
	private void allocText(final ParagraphBinder2 binder, final List binding, final Map<String, Map<String, ?>> styleMap, final Map<String, String> allocMap, final int styleCnt)throws Exception{
		final ODFStyleNameStamper tr= binder.getTSStamp();
		try{

			for(int order= 1, idx= 0; styleCnt> idx; ++idx){
				// The bounds arrays used as keys are the cached int[] objects that doTextSpanner
				// later receives again, which matters because arrays as map keys match by identity
				// only.
				final Map<int[], ?> pmap= binder.numberOf(idx).relativeSegmentWithProperty();
				final Map<int[], String> textRefs= new LinkedHashMap<int[],String>();
				binding.add(textRefs);
				for(final Iterator<int[]> bis= pmap.keySet().iterator(); true == bis.hasNext();){
					final int[] bound= bis.next();
					final Map<String, ?> map= (Map<String,?>)pmap.get(bound);
					final String hash= null != map?  map.toString() : null;
					if(null != hash && false == allocMap.containsKey(hash)){
						allocMap.put(hash, tr.toStyleName(order));
						++order;
					}
					final String refStr= allocMap.get(hash);
					textRefs.put(bound, refStr);
					if(null != refStr && false == styleMap.containsKey(refStr))
						styleMap.put(refStr, createTextProperty(map));
				}
			}
		}finally{
			allocMap.clear();
		}
	}

	/**
	 * Wraps the text properties as a single style:text-properties family, so toStylesNode handles
	 * text styles like paragraph ones and derives the family "text".
	 */
	private Map<String, ?> createTextProperty(final Map<String, ?> tProp){
		return new HashMap<String, Object>(){{
			put("style:text-properties", tProp);
		}};
	}

	/**
	 * Every call on the returned reference looks up its first argument, so styleAt with a
	 * segment's bounds array returns that segment's text style name or null.
	 */
	private Object getTextStyle(final Map<int[], String> map){
		return newProxyHandle(ODFTextWithStyleReference.class, new InvocationHandler(){

			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Throwable{
				return map.get(args[0]);
			}
		});
	}

	/**
	 * Returns one proxy that serves as the text's TextBinder, TextLayerMapper and comparator.
	 * Builder and comparator calls are forwarded to tl and comp, and removeGarbageProperty runs
	 * clearGarbageProperty. TextBinder and output calls are answered from ts, the layer-name list
	 * and a two-entry cache filled lazily through setCache.
	 */
	@SuppressWarnings("unchecked")
	private TextBinder newTextBinder(final TextSilhouette ts, final TextLayerMapper tl, final ODFPropertyComparator comp){

		// The layer names are copied once into an unmodifiable list, which fixes the layer order
		// setCache uses for this binder.
		final List<String> plst= Collections.unmodifiableList(new ArrayList<String>(ts.textProperty().keySet()));
		final String strMinimumBounds= "MinimumBounds";
		final String strPropertySequence= "PropertySequence";
		final Map<String, Object> cacheMap= new HashMap<String, Object>(2);

		return (TextBinder)newProxyHandle(new Class<?>[]{TextBinder.class, TextLayerMapper.class, ODFPropertyComparator.class}, new InvocationHandler(){
			@Override
			public Object invoke(final Object binder, final Method method, final Object[] args)throws Throwable{
				final Class<?> declaringClazz= method.getDeclaringClass();
				// isAssignableFrom sends calls declared in ODFPropertyBuilder or any subinterface
				// to the text layer mapper, ahead of the more specific branches below.
				if(true == ODFPropertyBuilder.class.isAssignableFrom(declaringClazz))
					return method.invoke(tl, args);
				if(true == ODFPropertyComparator.class.equals(declaringClazz))
					return method.invoke(comp, args);
				else if(true == ODFPropertyOptimizer.class.equals(declaringClazz)){
					clearGarbageProperty(binder, (Map<String, Object>)args[0]);
					return null;
				}
				Class<?> clazz;
				final String name= method.getName();
				if(true == TextBinder.class.equals(declaringClazz)){
					if(true == name.startsWith("ref")){
						clazz= method.getReturnType();
						if(true == TextSilhouette.class.equals(clazz))
							return ts;
						else if(true == List.class.equals(clazz))
							return plst;
						throw new UnsupportedOperationException("unknown method:\t"+method+"!!!!!");
					}else if(true == name.startsWith("get")){
						// getMinimumBounds and getPropertySequence strip "get" and read
						// "MinimumBounds" and "PropertySequence", the keys the two-argument
						// setCache writes; until then they return null.
						return cacheMap.get(name.substring(3));
					}else if(true == name.startsWith("set")){
						// The two-argument form stores the computed lists; the no-argument form
						// computes them in setCache(binder), which ends by calling the
						// two-argument form.
						if((null != args) && (2 == args.length)){
							cacheMap.put(strMinimumBounds, args[0]);
							cacheMap.put(strPropertySequence, args[1]);
						}else
							setCache(binder);
						return null;
					}
				}else if(true == ODFTextOutputReference.class.equals(declaringClazz)){
					if(true == name.endsWith("SegmentWithProperty"))
						return getBounds2Prop(binder);
					else if(true == name.endsWith("SegmentWithUserField"))
						return getUFBounds2Text(binder);
				}else if(true == ODFTextPropertySequence.class.equals(declaringClazz)){
					if(true == name.equals("text"))
						return ts.text();
				}

				// toString reports the cache contents; any other unmatched call throws
				// UnsatisfiedLinkError.
				if(true == name.equals("toString"))
					return method.invoke(cacheMap, args);
				throw new UnsatisfiedLinkError();
			}
		});
	}

	/**
	 * Moves each layer whose current element ends exactly at bound to its next element, found with
	 * indexOf and therefore the elements' equals. A layer already on its last element stays there,
	 * and layers ending elsewhere are untouched.
	 */
	private void confirmCurrentLayer(final List[] binds, final Object[] currentLayer, final int bound){

		int sNum= -1;
		for(int idx= 0, sMax= currentLayer.length; sMax > idx; ++idx)
			if(((BoundingAbility)currentLayer[idx]).boundEnd() == bound){
				sNum= binds[idx].indexOf(currentLayer[idx]) +1;
				if(binds[idx].size() > sNum)
					currentLayer[idx]= binds[idx].get(sNum);
			}
	}

	/**
	 * Produces one properties map per character position. For each segment the mapper is asked
	 * once with the current element of every layer, and the map is stored at the segment's first
	 * index while the remaining positions point to that same instance; then the layers move past
	 * the segment. For segments [0,3] and [4,5], indices 0–3 share one map and 4–5 another.
	 */
	@SuppressWarnings("unchecked")
	private List indexAccessibleProperties(final TextLayerMapper tle, final List[] binds, final Object[] currentLayer, final List tPrpBounds, final int tPlen)throws Exception{

		final Map[] propSeq= new Map[tPlen];
		for(int sMax= tPrpBounds.size(), sNum= 0; sMax>sNum; ++sNum){
			final int[] bounds= (int[])tPrpBounds.get(sNum);
			for(int index= bounds[0], limit= bounds[1]+1; limit>index; ++index)
				if(bounds[0]<index)
					propSeq[index]= propSeq[bounds[0]];
				else{
					// A TreeMap keeps keys sorted, so equal properties print identically, which
					// allocText relies on when it uses toString as its dedup key.
					propSeq[index]= new TreeMap<String, Object>(tle.pulloutProperties(Arrays.asList(currentLayer)));
				}
			confirmCurrentLayer(binds, currentLayer, bounds[1]);
		}
		return Arrays.asList(propSeq);
	}

	/**
	 * Splits the text into segments within which no layer element changes: each starts after the
	 * previous one and ends at the smallest boundEnd among the current elements, capped at the
	 * last index. With length 10, layer A [0-3][4-9] and layer B [0-5][6-9], the segments are
	 * [0,3], [4,5] and [6,9]. With no layers the whole text is one segment, and empty text gives
	 * none.
	 */
	@SuppressWarnings("unchecked")
	private List findMinimumPart(final List[] binds, final Object[] currentLayer, final int tPlen){
		final LinkedList bounds= new LinkedList();
		final List strBounds= Collections.checkedList(bounds, int[].class);
		int currentEnd= 0, minEnd;
		final int lMax= currentLayer.length;
		for(int index= 0; tPlen>index; index=currentEnd+1){

			// the segment ends where the nearest layer element ends
			minEnd= tPlen-1;
			for(int idx= 0; lMax>idx; ++idx){
				final BoundingAbility layer= (BoundingAbility)currentLayer[idx];
				if(minEnd > (currentEnd= layer.boundEnd()))
					minEnd= currentEnd;
			}
			// Advancing the layers that end here is what lets the next iteration find a later
			// minimum.
			strBounds.add(new int[]{index, (currentEnd= minEnd)});
			confirmCurrentLayer(binds, currentLayer, currentEnd);
		}
		return bounds;
	}

	/**
	 * Computes both cached lists for the binder. Each layer's element list is read from the text
	 * properties under the layer name, and every such list must have at least one element, because
	 * get(0) seeds the current layer. The layers are scanned twice from their first elements: by
	 * findMinimumPart for segment bounds, then by indexAccessibleProperties for per-character
	 * maps.
	 */
	@SuppressWarnings("unchecked")
	private void setCache(final Object binder)throws Exception{

		final TextBinder textBinder= (TextBinder)binder;
		final TextSilhouette ts= textBinder.refText();
		final List plst= textBinder.refEnables();
		final int tPlen= ts.text().length();
		final int lMax= plst.size();
		final List[] binds= new List[lMax];
		final Object[] currentLayer= new Object[lMax];

		for(int idx= 0; lMax>idx; ++idx){
			binds[idx]= (List)ts.textProperty().get(plst.get(idx));
			currentLayer[idx]= binds[idx].get(0);
		}

		final List strBounds= findMinimumPart(binds, currentLayer, tPlen);

		// findMinimumPart moved the current elements forward, so they are reset to each layer's
		// first element before the second scan.
		for(int idx= 0; lMax>idx; currentLayer[idx]= binds[idx++].get(0));
		// The binder itself is passed as the mapper, so pulloutProperties reaches tl through the
		// proxy.
		final List tPrpBounds= indexAccessibleProperties((TextLayerMapper)binder, binds, currentLayer, strBounds, tPlen);

		// Both lists are stored unmodifiable; later reads go through getMinimumBounds and
		// getPropertySequence.
		textBinder.setCache(Collections.unmodifiableList(strBounds), Collections.unmodifiableList(tPrpBounds));
	}

	/**
	 * Returns the cached per-character property list and fills the cache on first use.
	 */
	@SuppressWarnings("unchecked")
	private List getProperties(final TextBinder binder)throws Exception{
		List propSeq= binder.getPropertySequence();
		if(null == propSeq){
			binder.setCache();
			propSeq= binder.getPropertySequence();
		}
		return propSeq;
	}

	/**
	 * Returns the cached segment bounds, filling the cache the same way when it is still empty.
	 */
	@SuppressWarnings("unchecked")
	private List getSegmentBounds(final TextBinder binder)throws Exception{
		List bounds= binder.getMinimumBounds();
		if(null == bounds){
			binder.setCache();
			bounds= binder.getMinimumBounds();
		}
		return bounds;
	}

	/**
	 * Calls compareProperties with the paragraph-level map and each distinct segment map in text
	 * order. Consecutive positions sharing one instance are compared once, and empty text gives no
	 * comparisons.
	 */
	@SuppressWarnings("unchecked")
	private void clearGarbageProperty(final Object binder, final Map<String, Object> properties)throws Exception{
		final ODFPropertyComparator comp= (ODFPropertyComparator)binder;
		final List propSeq= getProperties((TextBinder)binder);
		Map propB= null;
		Map comparedProp= null;
		int bMax= propSeq.size();
		if(0 < bMax){
			final Map<String, Object> tBox= (Map<String, Object>)propSeq.get(bMax-1);
			// The walk stops once the map just compared equals the last position's map, so that
			// map itself is still compared.
			for(int bIdx= 0; bMax > bIdx && true != tBox.equals(propB); ++bIdx){
				propB= (Map<String, Object>)propSeq.get(bIdx);
				if(propB != comparedProp)
					comp.compareProperties(properties, comparedProp= propB);
			}
		}
	}

	/**
	 * Maps each segment's bounds, in text order, to the properties at its first character; a
	 * segment with no properties maps to null.
	 */
	@SuppressWarnings("unchecked")
	private Map getBounds2Prop(final Object binder)throws Exception{
		final List propSeq= getProperties((TextBinder)binder);
		final List currentBound= getSegmentBounds((TextBinder)binder);
		final Map rMap= new LinkedHashMap<int[], Map<String, Object>>();
		for(int cbMax= currentBound.size(), cPt= 0; cbMax>cPt; ++cPt){
			final int[] cb= (int[])currentBound.get(cPt);
			final Map<String, Object> box= (Map<String, Object>)propSeq.get(cb[0]);
			rMap.put(cb, (0 < box.size())? box : null);
		}
		return rMap;
	}

	/**
	 * Maps each user-field duration to the text it covers, with boundEnd inclusive, so a field at
	 * 4–7 yields four characters; returns null when the text has no user-field list.
	 */
	@SuppressWarnings("unchecked")
	private Map getUFBounds2Text(final Object binder)throws Exception{
		final TextSilhouette ts= ((TextBinder)binder).refText();
		final List currentBound=  ts.userFieldDuration();
		Map fnMap= null;
		if(null != currentBound){
			final CharSequence text= ts.text();
			fnMap= new LinkedHashMap<BoundingAbility, String>();
			for(int cbMax= currentBound.size(), cPt= 0; cbMax>cPt; ++cPt){
				final BoundingAbility currentEl= (BoundingAbility)currentBound.get(cPt);
				fnMap.put(currentEl, text.subSequence(currentEl.boundStart(), currentEl.boundEnd()+1));
			}
		}
		return fnMap;
	}

	/**
	 * Collects one list of field bounds per paragraph that has user fields and appends the field
	 * texts to one flat name list; a paragraph without fields adds no bounds list. With no
	 * paragraphs both are the immutable empty list, which the loop never reaches to add to.
	 */
	@SuppressWarnings("unchecked")
	private Object bindUserField(final ParagraphBinder2 binder)throws Exception{

		final int pcnt= binder.size();

		final List<List> fieldBounds;
		final List<Object> fieldNames;
		if(0 < pcnt){
			fieldBounds= new LinkedList<List>();
			fieldNames= new LinkedList<Object>();
		}else{
			fieldBounds= Collections.emptyList();
			fieldNames= Collections.emptyList();
		}

		for(int p= 0; pcnt > p; ++p){
			final Map userFields= binder.numberOf(p).relativeSegmentWithUserField();

			if(null != userFields){
				final List<Object> bounds= new ArrayList<Object>(userFields.keySet());
				fieldBounds.add(bounds);
				for(int b= 0, bMax= bounds.size(); bMax>b; ++b){
					fieldNames.add(userFields.get(bounds.get(b)));
				}
			}
		}

		return new Object[]{fieldNames, fieldBounds};

	}

	/**
	 * Returns field index of paragraph args[0], or null when that paragraph has no list or the
	 * index is past its end; doTextSpanner stops counting at that null.
	 */
	private Object getBounds(final UserFieldDeclBinder2 binder, final Object[] args)throws Exception{
		final List decls= binder.fieldzAt((Integer)args[0]);
		if(null != decls){
			final int total= decls.size();
			final int index= (Integer)args[1];
			if(total > index)
				return decls.get(index);
		}
		return null;
	}

	/**
	 * Builds, for each paragraph, a list of [paragraph style name, boxes]. Each box is [text style
	 * name or null, segment text, field bounds relative to the segment start…]. bindIndex walks
	 * the paragraph's fields once across all its segments. decls.size() counts fields of every
	 * paragraph and is only an upper bound.
	 */
	@SuppressWarnings("unchecked")
	private Object doTextSpanner(final ParagraphBinder2 binder, final UserFieldDeclBinder2 decls, final ODFStylerLauncher launcher)throws Exception{

		final int pcnt= binder.size();
		final List paragraphs= new ArrayList<List>(pcnt);

		for(int p= 0, bindIndex= 0; pcnt> p; ++p, bindIndex=0){

			final ODFTextOutputReference pRef= binder.numberOf(p);
			final ODFTextWithStyleReference twsRef= launcher.textStyleAt(p);
			final Map<int[], ?> propertyReferenceMap= pRef.relativeSegmentWithProperty();
			final List text= new LinkedList<CharSequence>();
			final CharSequence seq= pRef.text();
			final int seqEnd= seq.length();

			Object paragraphProp= null;
			for(final Iterator<int[]> it= propertyReferenceMap.keySet().iterator(); true == it.hasNext(); paragraphProp= null){
				final int[] tBounds= it.next();
				int rBounds= 0;
				final String styleName= twsRef.styleAt(tBounds);
				// end is exclusive; in the last segment of a text ending in CR LF both characters
				// are dropped, so "ab\r\n" as segment [0,3] gives end 2 and the text "ab".
				int end= tBounds[1]+1;
				// a trailing CR/LF is not part of the segment text
				if(seqEnd == end && 1 < seqEnd)
					if((('\r' == seq.charAt(seqEnd-2)) && ('\n' == seq.charAt(seqEnd-1))))
						end= tBounds[1]-1;

				// count the user fields lying inside this segment
				for(final int iMax= decls.size(); iMax > bindIndex; ++bindIndex, ++rBounds){
					// After the break, bindIndex points at the first field not inside this segment
					// and rBounds holds how many were counted for it.
					final BoundingAbility currentBound= decls.indexOf(p, bindIndex);
					if(null == currentBound || currentBound.boundStart() < tBounds[0] || currentBound.boundEnd() >= end)
						break;
				}

				final List box= new ArrayList<List<String>>(2+rBounds);
				text.add(box);
				box.add(0, styleName);
				box.add(1, seq.subSequence(tBounds[0], end));

				if(0 < rBounds){
					for(int i= 0; rBounds> i; ++i){
						// bindIndex-(rBounds-i) revisits the fields just counted, oldest first,
						// and each is shifted by the segment start, so a field at 7–9 in a segment
						// starting at 5 becomes {2,4}.
						final BoundingAbility currentBound= decls.indexOf(p, bindIndex-(rBounds-i));
						box.add(2+i, new int[]{currentBound.boundStart()-tBounds[0], currentBound.boundEnd()-tBounds[0]});
					}
				}
			}

			// The paragraph style name comes from allocParagraph's list, so paragraphs with equal
			// properties share it.
			final String paragraphName= launcher.styleAt(p);
			final List paragraph= new ArrayList<Object[]>(2);
			paragraph.add(0, paragraphName);
			paragraph.add(1, text);
			paragraphs.add(p, paragraph);
		}

		return paragraphs;
	}

	/**
	 * Builds an XStream instance with a DOM driver entirely through reflection and the thread's
	 * context class loader, so the library is needed only at run time; loading or construction
	 * failures propagate as the declared exceptions.
	 */
	private Object createSerializer()throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		final ClassLoader loader= Thread.currentThread().getContextClassLoader();
		final Class<?> domDriverClazz= loader.loadClass("com.thoughtworks.xstream.io.xml.DomDriver");
		final Class<?> driverClazz= loader.loadClass("com.thoughtworks.xstream.io.HierarchicalStreamDriver");
		final Class<?> xClazz= loader.loadClass("com.thoughtworks.xstream.XStream");
		final Constructor<?> xcc= xClazz.getConstructor(driverClazz);

		return xcc.newInstance(domDriverClazz.newInstance());
	}

	/**
	 * Compiles a stylesheet loaded as a resource relative to this class's package; a null name
	 * compiles an empty StreamSource instead.
	 */
	private Transformer getXSLT(final String xsltFile)throws Exception{

		return TransformerFactory.newInstance().newTemplates(xsltFile!=null
				? new StreamSource(new BufferedInputStream(getClass().getResourceAsStream(xsltFile))) :
				new StreamSource()).newTransformer();
	}

	/**
	 * Transforms the XML text into a new DOM and returns its result node; the reader is closed in
	 * finally and a failure to close is ignored.
	 */
	private Node parseXSLT(final Transformer trn, final String text)throws Exception{
		final DOMResult result= new DOMResult();
		final Reader source= new BufferedReader(new StringReader(text));
		try{
			trn.transform(new StreamSource(source), result);

		}finally{
			try{source.close();}catch(final IOException ex){}
		}
		return result.getNode();
	}

	/**
	 * Works like parseXSLT but streams the output into the given SAX handler and returns that
	 * handler so its collected state can be read.
	 */
	@SuppressWarnings("rawtypes")
	private ContentHandler parseSAX(final Transformer trn, final String text, final ContentHandler handler)throws Exception{
		final Reader source= new BufferedReader(new StringReader(text));
		try{
			trn.transform(new StreamSource(source), new SAXResult(handler));
		}finally{
			try{source.close();}catch(final IOException ex){}
		}
		return handler;
	}

	/**
	 * Serializes the allocated style map to XML and turns it into style nodes with the
	 * toAStyles.xsl stylesheet.
	 */
	private Node toStylesNode(final ODFStylerLauncher launcher, final XMLSerializer sr)throws Exception{
		return parseXSLT(getXSLT("toAStyles.xsl"), sr.toXML(launcher.allocatedStyle()));
	}

	/**
	 * Builds one style:style per allocated name. Each family key such as
	 * "style:paragraph-properties" becomes a child element of that qualified name, with one
	 * attribute per property key split at its first colon, so "fo:font-size" gives prefix fo and
	 * local name font-size. Empty families get no child element.
	 */
	private Node toStylesNode(final ODFAutomaticStyleReference styler)throws Exception{

		final ODFDOMFactory doml= (ODFDOMFactory)this.proxy;
		final DocumentFragment fragment= doml.makeFragment();
		final Map styles= styler.allocatedStyle();

		for(final Iterator<?> iter= styles.keySet().iterator(); true == iter.hasNext();){

			final Element style= doml.makeElement("style", "style");
			fragment.appendChild(style);

			final String name= (String)iter.next();
			String family= null;

			for(final Iterator<?> iter2= ((Map)styles.get(name)).keySet().iterator(); true == iter2.hasNext();){

				final String key= (String)iter2.next();
				final int cIdx= key.indexOf(':');
				// The family is the text between the colon and the next hyphen:
				// "style:paragraph-properties" gives "paragraph" and "style:text-properties" gives
				// "text". It is replaced only while it is still "text", so a style with both
				// families is marked paragraph.
				if((null == family) || (true == family.equals("text")))
					family= key.substring(cIdx+1, key.indexOf('-', cIdx));
				final Map<String, ?> map= (Map<String, ?>)((Map)styles.get(name)).get(key);
				// This check follows the family computation, so a style whose families are all
				// empty, such as Standard, still receives style:family and style:name.
				if(1 > map.size())
					continue;

				final Element node= doml.makeElement(key.substring(0, cIdx), key.substring(cIdx+1));
				style.appendChild(node);

				for(final Iterator<String> keys= map.keySet().iterator(); true == keys.hasNext();){
					final String cKey= keys.next();
					final String value= (String)map.get(cKey);
					final int pIdx= cKey.indexOf(':');
					doml.setAttribute(node, cKey.substring(0, pIdx), cKey.substring(pIdx+1), value);
				}
			}

			doml.setAttribute(style, "style", "family", family);
			doml.setAttribute(style, "style", "name", name);
		}
		return fragment;
	}

	/**
	 * Serializes the declared names to XML and turns them into declaration nodes with the
	 * toFDecls.xsl stylesheet.
	 */
	private Node toFieldDeclsNode(final UserFieldDeclBinder2 decls, final XMLSerializer sr)throws Exception{
		return parseXSLT(getXSLT("toFDecls.xsl"), sr.toXML(decls.allocatedDecl()));
	}

	/**
	 * Emits one text:user-field-decl per name as a string field whose value is the name itself.
	 * Repeated names are kept here and merged later by boostUserFieldNames, which also turns the
	 * type into boolean.
	 */
	private Node toFieldDeclsNode(final ODFUserFieldDeclsReference decls)throws Exception{
		final ODFDOMFactory doml= (ODFDOMFactory)this.proxy;
		final DocumentFragment fragment= doml.makeFragment();
		// allocatedDecl returns a Set proxy whose iterator walks the flat name list, so order and
		// repeats follow the paragraphs.
		for(final Iterator<?> iter= decls.allocatedDecl().iterator(); true == iter.hasNext();){
			final Element decl= doml.makeElement("text", "user-field-decl");
			fragment.appendChild(decl);
			final String name= (String)iter.next();
			doml.setAttribute(decl, "text", "name", name);
			doml.setAttribute(decl, "office", "value-type", "string");
			doml.setAttribute(decl, "office", "string-value", name);
		}
		return fragment;
	}

	/**
	 * Serializes the relations to XML, runs the transformer from getXSLT(null) into a new
	 * TextHandler and returns that handler's doc.
	 */
	private Node toSpanTextNode(final ODFRelatedTextReference relation, final XMLSerializer sr)throws Exception{
		return ((TextHandler)parseSAX(getXSLT(null), sr.toXML(relation.relations()), new TextHandler())).doc;
	}

	/**
	 * Emits one text:p per paragraph with its style name and fills it from each box through
	 * toTextContent; calling relations() here is what triggers doTextSpanner.
	 */
	private Node toSpanTextNode(final ODFRelatedTextReference relation)throws Exception{
		final ODFDOMFactory doml= (ODFDOMFactory)this.proxy;
		final DocumentFragment fragment= doml.makeFragment();
		for(final Iterator<?> paragraphs= relation.relations().iterator(); true == paragraphs.hasNext();){
			final List<?> paragraph= (List<?>)paragraphs.next();
			final Element object= doml.makeElement("text", "p");
			fragment.appendChild(object);
			doml.setAttribute(object, "text", "style-name", (String)paragraph.get(0));

			for(final Iterator<?> lines= ((List<?>)paragraph.get(1)).iterator(); true == lines.hasNext();){
				final List<?> line= (List<?>) lines.next();
				toTextContent(object, line);
			}
		}
		return fragment;
	}

	/**
	 * Writes one box into the paragraph: with a style name the content goes into a new text:span,
	 * without one straight into text:p. Text around fields goes through distributeMarkup when it
	 * contains spaces, newlines or tabs. Each field becomes a text:user-field-get whose name and
	 * content are the field text. For "ab X" with field [3,3] the output is "ab", a text:s, then a
	 * user-field-get for "X".
	 */
	private void toTextContent(final Element paragraph, final List line){
		final ODFDOMFactory doml= (ODFDOMFactory)this.proxy;
		Element object= paragraph;
		final String rStyle= (String)line.get(0);
		// The matcher is reused for every piece through reset and passed to distributeMarkup;
		// group 1 is a run of spaces, group 2 a newline and group 3 a tab.
		final Matcher m= Pattern.compile("([ ]+)|(\\n)|(\\t)").matcher("");
		if(null != rStyle){
			doml.setAttribute(object = doml.makeElement("text","span"), "text", "style-name", rStyle);
			paragraph.appendChild(object);
		}

		final String text= (String)line.get(1);
		final int pLen= text.length();
		int p= 0;
		// pLen > p also ends the loop once the written position has reached the end of the text.
		for(int idx= 2, pMax= line.size(); pMax > idx && pLen > p; ++idx){
			final int[] bound= (int[])line.get(idx);
			String front= text.substring(p, bound[0]);
			if(true == m.reset(front).find())
				front= distributeMarkup(object, m, front);
			if(null != front)
				doml.appendText(object, front);
			final Element dom= doml.makeElement("text", "user-field-get");
			final String fieldText= text.substring(bound[0], bound[1]+1);

			doml.setAttribute(dom, "text", "name", fieldText);
			dom.setTextContent(fieldText);
			object.appendChild(dom);
			// p moves past the field's inclusive end.
			p= bound[1]+1;
		}

		if(pLen > p){
			String rest= text.substring(p);
			if(true == m.reset(rest).find())
				rest= distributeMarkup(object, m, rest);
			if(null != rest)
				doml.appendText(object, rest);
		}
	}

	/**
	 * Handles the match already found in front: the text before it is appended, the match becomes
	 * one element, and the method recurses on the remainder. It returns the trailing text that
	 * contains no markup, or null when nothing is left, for the caller to append. For "a  b\tc" it
	 * writes "a", text:s with text:c="2", "b", text:tab and returns "c".
	 */
	private String distributeMarkup(final Element object, final Matcher m, final String front){
		final ODFDOMFactory doml= (ODFDOMFactory)this.proxy;
		final int offset= m.start();
		if(0 < offset)
			doml.appendText(object, front.substring(0, offset));

		// Only one of the three groups can match, so the break appends at most one element per
		// call.
		for(int idx= 1; 4>idx; ++idx){
			Element dom;
			final String markup= m.group(idx);
			if(null != markup){
				final int tl= markup.length();
				if(0 < tl){
					switch(idx){
					case 1:
						// A single space becomes a bare text:s; longer runs add text:c with the
						// run length.
						dom= doml.makeElement("text", "s");
						if(1 < tl)
							doml.setAttribute(dom, "text", "c", String.valueOf(tl));
						break;
					case 2:
						dom= doml.makeElement("text", "line-break");
						break;
					case 3:
						dom= doml.makeElement("text", "tab");
						break;
					default:dom= null;
					}
					if(null != object){
						object.appendChild(dom);
						break;
					}
				}
			}
		}
		// The matcher is reset to the remainder, so offsets in the recursive call are relative to
		// it.
		final String remain= front.substring(m.end());
		if(0 < remain.length()){
			if(true == m.reset(remain).find())
				return distributeMarkup(object, m, remain);
			else
				return remain;
		}

		return null;
	}

	/**
	 * Post-processes user fields in the finished document. Each text:name on an element whose name
	 * starts with text:user-field is replaced by group 3 of the name-finder pattern when the whole
	 * value matches and left alone otherwise. The declarations are then merged by name, and each
	 * declaration's value is reduced to a boolean.
	 */
	@SuppressWarnings("unchecked")
	private void boostUserFieldNames(final Document doc)throws Exception{

		final NodeList names= XPathFactory.evalList("//*[starts-with(name(),'text:user-field')]/@*[name()='text:name']", doc);

		final int cMax= names.getLength();
		if(0 < cMax){

			final RegexLibrary rl= new RegexLibrary();
			final Matcher m= Pattern.compile(rl.svf_field_nameFinder()).matcher("");

			for(int cIdx= 0; cMax>cIdx; ++cIdx){
				final Node name= names.item(cIdx);
				if(true == m.reset(name.getNodeValue()).matches())
					name.setNodeValue(m.group(3));
			}

			Element decls= XPathFactory.evalNode("//text:user-field-decls", doc);

			// Merging runs first, so the boolean conversion sees the comma-joined values of merged
			// declarations.
			boostUserFieldNames(decls);
			boostUserFieldNames(Pattern.compile(rl.svf_field_dividedStatus()).matcher(""), decls.getChildNodes());
		}
	}

	/**
	 * Merges declarations that share text:name. A second, different value turns the entry into a
	 * comma-joined StringBuilder, and values already contained in it as a substring are not added
	 * again. If any name repeats, the first declaration of each name keeps the joined value, later
	 * ones are removed, and each declaration of a repeated name gets fcore:count. A="x", A="y",
	 * B="z" gives A="x,y" with count 2 and B unchanged.
	 */
	private void boostUserFieldNames(final Element parent){

		final NodeList fields= parent.getChildNodes();
		final int fieldCnt= fields.getLength();

		if(0 < fieldCnt){
			final Map<String, Object> set= new TreeMap<String, Object>();
			final Map<String, Integer> count= new HashMap<String, Integer>(fieldCnt);
			boolean isDupl= false;

			for(int cPt= 0; fieldCnt > cPt; ++cPt){
				final Element field= (Element)fields.item(cPt);
				final String key= field.getAttributeNS(getNSURI("text"), "name");
				final String val= field.getAttributeNS(getNSURI("office"), "string-value");

				final boolean isKnown= set.containsKey(key);
				isDupl |= isKnown;
				if(true != isKnown){
					set.put(key, val);
					count.put(key, 1);
				}else{
					Object known= set.get(key);
					if(true == known instanceof StringBuilder){
						if(0 > ((StringBuilder)known).indexOf(val))
							((StringBuilder)known).append(',').append(val);
					}else if(true != known.equals(val))
						set.put(key, new StringBuilder(1024*8).append(known).append(',').append(val));
					count.put(key, count.get(key).intValue()+1);
				}
			}

			if(true == isDupl){

				final List<Node> nmList= new ArrayList<Node>(set.size());

				for(int pt= 0; fieldCnt > pt; ++pt){
					final Element ele= (Element)fields.item(pt);
					final String name=ele.getAttributeNS(getNSURI("text"), "name");
					final Object value= set.get(name);

					if(true == value instanceof StringBuilder)
						ele.getAttributeNodeNS(getNSURI("office"), "string-value").setValue(value.toString());
					else if(true != value instanceof String)
						nmList.add(ele);
					// Replacing the entry with the element itself means a later declaration of the
					// same name finds neither a String nor a StringBuilder and is queued for
					// removal.
					set.put(name, ele);

					final int ct= count.get(name).intValue();
					if(1 < ct)
						((ODFDOMFactory)this.proxy).setAttribute(ele, "fcore", "count", Integer.toString(ct));
				}
				set.clear();
				// Removal waits until after the scan because the child NodeList is live and would
				// shift under the loop.
				for(int index= 0, mMax= nmList.size(); mMax > index; ++index)
					parent.removeChild(nmList.get(index));
				nmList.clear();
			}

		}
	}

	/**
	 * Turns every declaration into a boolean field: its string value is removed, split at commas,
	 * and each piece is matched against the divided-status pattern. The flag is true when any
	 * matching piece's group 3 reads as true through Boolean.parseBoolean; scanning stops at that
	 * piece, and a value with no such piece yields false.
	 */
	private void boostUserFieldNames(final Matcher m, final NodeList decls){
		final int cMax= decls.getLength();
		int head= 0;
		for(int i= 0; cMax>i; ++i){
			final Element item= (Element)decls.item(i);
			final String value= item.getAttributeNS(getNSURI("office"), "string-value");
			item.removeAttributeNS(getNSURI("office"), "string-value");
			boolean flag= false;
			boolean isLast= false;
			boolean found= false;
			while(true != found && true != isLast){
				int comma= value.indexOf(',', head);
				if(0 > comma){
					comma= value.length();
					isLast= true;
				}

				if(true == m.reset(value.substring(head, comma)).matches())
					found|= flag= Boolean.parseBoolean(m.group(3));
				head= comma+1;
			}

			item.getAttributeNodeNS(getNSURI("office"), "value-type").setValue("boolean");
			((ODFDOMFactory)this.proxy).setAttribute(item, "office", "boolean-value", Boolean.toString(flag));
			// head carries the start of the next piece within one value and is reset for the next
			// declaration.
			head= 0;
		}
	}

	/**
	 * Alternative assembly: serializes the materia's three parts with XStream, converts each
	 * through its stylesheet and hands the results to fusionX, which still needs the factory from
	 * newProxyFactory.
	 */
	@SuppressWarnings("unchecked")
	private Node fusion(final ODFMateria materia)throws Exception{

		final Object serializerTarget=createSerializer();
		final XMLSerializer xmlSerializer= (XMLSerializer)newProxyHandle(XMLSerializer.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Throwable{
				final Class<?> clazz= serializerTarget.getClass();
				return clazz.getMethod(method.getName(), method.getParameterTypes()).invoke(serializerTarget, args);
			}
		});

		final Node styles= toStylesNode(materia.getParagraphStyler(), xmlSerializer);
		final Node decls= toFieldDeclsNode(materia.getUserFieldDeclBinder(), xmlSerializer);
		final Node text= toSpanTextNode(materia.getTextSpanner(), xmlSerializer);
		// adoptNode detaches each result's root element into the node passed on, and fusionX reads
		// that root's children.
		return fusionX(((Document)styles).adoptNode(((Document)styles).getDocumentElement()),
		    ((Document)decls).adoptNode(((Document)decls).getDocumentElement()),
		    ((Document)text).adoptNode(((Document)text).getDocumentElement()));
	}

	/**
	 * Runs toXContent.xsl over the base.xml resource with three parameters, each a URI whose host
	 * is the hashCode of the styles, declarations or text node; the resolver maps a requested URI
	 * back to the node with the matching hash.
	 */
	private Node fusionOld(final Node styles, final Node decls, final Node text)throws Exception{
		final InputStream bparts= getClass().getResourceAsStream("base.xml");
		final Transformer xslt= getXSLT("toXContent.xsl");
		byte[] bytes= new byte[bparts.available()];
		bparts.read(bytes);
		bparts.close();

		final StreamSource source= new StreamSource(new StringReader(new String(bytes)));
		bytes= null;
		// Any href is answered by its host: a host matching none of the three hashes yields a
		// DOMSource over null, and a malformed URI becomes a TransformerException.
		xslt.setURIResolver((URIResolver)newProxyHandle(URIResolver.class, new InvocationHandler(){
			@Override
			public Object invoke(final Object unused, final Method method, final Object[] args)throws Throwable{
				try{
					final String key= new URI((String)args[0]).getHost();
					return new DOMSource(true == Integer.toString(styles.hashCode()).equals(key)? styles : true == Integer.toString(decls.hashCode()).equals(key)? decls : true == Integer.toString(text.hashCode()).equals(key)? text : null);
				}catch(final Exception ex){
					throw new TransformerException(ex);
				}
			}
		}));
		// The builder holds an 11-character scheme prefix ending in "://", and each delete(11, …)
		// trims back to it before the next hash is appended.
		final StringBuilder urlBuilder= new StringBuilder(32).append('v').append('2').append('f').append('u').append('s').append('i').append('o').append('n').append(':').append('/').append('/');

		xslt.setParameter("automatic_styles", urlBuilder.append(styles.hashCode()).toString());
		xslt.setParameter("user_field_declaration", urlBuilder.delete(11, urlBuilder.length()).append(decls.hashCode()).toString());
		xslt.setParameter("text", urlBuilder.delete(11, urlBuilder.length()).append(text.hashCode()).toString());

		final DOMResult result= new DOMResult();
		xslt.transform(source, result);
		return result.getNode();
	}

	/**
	 * A call reaching the writer itself as a handler always fails with an
	 * UndeclaredThrowableException wrapping UnsupportedOperationException.
	 */
	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args)throws Throwable{
		throw new UndeclaredThrowableException(new UnsupportedOperationException("Unexpected usage!"));
	}

	private interface ParagraphBinder{
		Object bind()throws Exception;
	}

	private interface ParagraphStyler{
		Object assoc(ParagraphBinder2 pb2);
	}

	private interface UserFieldDeclBinder{
		Object bind(ParagraphBinder2 pb2)throws Exception;
	}

	/**
	 * size counts the names of all paragraphs together, fieldzAt gives one paragraph's bound list,
	 * and indexOf gives one field of it or null.
	 */
	private interface UserFieldDeclBinder2 extends ODFUserFieldDeclsReference{
		int size();
		List fieldzAt(int index)throws Exception;
		BoundingAbility indexOf(int pn,int index)throws Exception;
	}

	/**
	 * The handler in distill tells the two getters apart by their fourth letter, so any new getter
	 * must keep that pattern or it will throw.
	 */
	private interface ParagraphBinder2 extends ODFParagraphOutputReference{
		ODFStyleNameStamper getPSStamp();
		ODFStyleNameStamper getTSStamp();
	}

	/**
	 * The handler in newProxyFactory dispatches on name prefixes and suffixes, so renaming a
	 * method changes which branch answers it.
	 */
	private interface ODFDOMFactory{
		Document makeODFDOM();
		Element makeElement(String prefix, String localName);
		DocumentFragment makeFragment();
		void setNamespace(Element ele, String nsSign);
		void setAttribute(Element ele, String nsSign, String uName, String attr);
		void appendText(Element e, String text);
	}

	/**
	 * The ref, get and set prefixes are part of the contract with the handler in newTextBinder;
	 * each getX reads the cache key X.
	 */
	private interface TextBinder extends TextCastReference, ODFTextOutputReference{
		TextSilhouette refText();
		List refEnables();
		List getPropertySequence();
		List getMinimumBounds();
		void setCache(List minBounds, List propSequence);
		void setCache()throws Exception;
	}

	private interface TextSpanner{
		Object toSpan(ParagraphBinder2 paragraphData, UserFieldDeclBinder2 userFieldBinder, ODFStylerLauncher styleLauncher);
	}

	private interface XMLSerializer{
		String toXML(Object obj);
	}

	/**
	 * Accessors are resolved by return type alone, so two accessors sharing a return type would
	 * get the same object.
	 */
	private interface ODFMateria{
		ODFStylerLauncher getParagraphStyler();
		UserFieldDeclBinder2 getUserFieldDeclBinder();
		ODFRelatedTextReference getTextSpanner();
	}
}
