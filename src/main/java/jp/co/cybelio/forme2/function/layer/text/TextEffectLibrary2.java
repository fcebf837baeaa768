/*
 * Implements text-effect operations behind interface proxies. callUp receives each intercepted
 * call and routes it to a private routine, chosen by the interface the call belongs to and a
 * prefix or suffix of the method name. Calls it does not claim go to the supplied handler or to a
 * plain reflective call. The routines keep per-property lists of ranged layers keyed by property
 * name: they read ODF style:text-properties attributes into bands over [start,end], extend or
 * merge those bands, and build, copy or localize layer libraries reflectively. Other routines turn
 * layers back into attribute maps and strip from a second map whatever equals the first; value
 * updates go through getNativeValue/setNativeValue and then resync the matching bands.
 */
package jp.co.cybelio.forme2.function.layer.text;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme.odfstyle4.TextFormat;
import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.layer.text.defaults.TextLayer;
import jp.co.cybelio.forme2.layer.text.field.UserField;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectOperator;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectReader;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.layer.text.CustomLayerHelper;
import jp.co.cybelio.forme2.unit.layer.text.TextLayerAction;
import jp.co.cybelio.forme2.unit.odf.ODFMultiFormat;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyBuilder;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyComparator;
import jp.co.cybelio.forme2.unit.odf.ODFStyleNameStamper;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.unit.util.reflect.FormeInvocationHandler;
import jp.co.cybelio.forme2.util.duration.DurationToolKit;
import jp.co.cybelio.forme2.util.misc.ClassUtility;
import jp.co.cybelio.forme2.util.reflect.Proxyer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Serves as the invocation handler and keeps no fields, so all state lives in the maps, lists and
 * layers passed in.
 */
public class TextEffectLibrary2 extends Proxyer implements FormeInvocationHandler
{

	/**
	 * Interfaces are tested before names: TextEffectReader must match exactly, while any
	 * TextEffectOperator subtype enters the second branch, where the four nested interfaces are
	 * matched exactly and only other operator types reach the get/set handling. A name matching no
	 * branch falls through to the final delegation, so a Custom method named neither adhibit...,
	 * ...Noncompetition nor update... is passed on unchanged.
	 */
	public Object callUp(
			InvocationHandler a_factory
			,Class a_class
			,Object a_targetObject
			,Method a_method
			,Object[] a_arguments
	) throws Throwable
	{
		// A null class means the caller did not say which interface was proxied, so the method's
		// declaring interface is used for dispatch.
		if(null == a_class) a_class = a_method.getDeclaringClass();
		if(true == TextEffectReader.class.equals(a_class))
		{
			String l_key = a_method.getName();
			if(true == l_key.startsWith("load"))
				loadTextProperties((Element)a_arguments[0],(Map)a_arguments[1],
				(Map)a_arguments[2],(Integer)a_arguments[3],(Integer)a_arguments[4]);
			else if(true == l_key.startsWith("to"))
				optimizeCustoms((Map)a_arguments[0]);
			else if(true == l_key.startsWith("extend"))
				extendCustomLayerDuration((Map)a_arguments[0],(Map)a_arguments[1],
				((Integer)a_arguments[2]).intValue(),((Integer)a_arguments[3]).intValue());
			// Every reader routine is void, so the proxied call yields null.
			return (null);
		}
		else if(true == TextEffectOperator.class.isAssignableFrom(a_class))
		{
			String l_key = a_method.getName();
			if(true == TextEffectOperator.Custom.class.equals(a_class))
			{
				if(true == l_key.startsWith("adhibit"))
				{
					adhibit((TextSilhouette)a_arguments[0],
						(BoundingAbility)a_arguments[1]);
					return (null);
				}
				else if(true == l_key.endsWith("Noncompetition"))
					return (isNoncompetition((TextSilhouette)a_arguments[0],
					(BoundingAbility)a_arguments[1]));
				else if(true == l_key.startsWith("update"))
				{
					syncUpdateLayer(a_targetObject,(List)a_arguments[0],
					(CharSequence)a_arguments[1],(StringBuilder)a_arguments[2]);
					return (null);
				}
			}
			else if(true == TextEffectOperator.Default.class.equals(a_class))
			{
				if(true == l_key.endsWith("Custom"))
					return (defaults2customs((Map)a_arguments[0],((Integer)a_arguments[1]).intValue()));
				else if(true == l_key.endsWith("Local")) return (global2local((Map)a_arguments[0]));
				else if(true == l_key.endsWith("Default")) return (createDefaultsLibrary((List)a_arguments[0]));
			}
			else if(true == TextEffectOperator.ForParagraph.class.equals(a_class))
			{
				if(true == l_key.endsWith("WithCustom"))
				{
					updateTextLayer(a_targetObject,(Map)a_arguments[0],(Map)a_arguments[1],
					(String)a_arguments[2],(CharSequence)a_arguments[3]);
					return (null);
				}
				else if(true == l_key.endsWith("FromDOM"))
				{
					updateTextLayer(a_targetObject,(Map)a_arguments[0],(Map)a_arguments[1],
					(Element)a_arguments[2]);
					return (null);
				}
			}
			else if(true == TextEffectOperator.ForTextArea.class.equals(a_class))
			{
				if(true == l_key.endsWith("WithLocal"))
				{
					// Argument order differs from the paragraph variant: here the property name is
					// argument 1 and the TextLayerAction is argument 2.
					updateTextLayer(a_targetObject,(Map)a_arguments[0],(TextLayerAction)a_arguments[2],
					(String)a_arguments[1],(CharSequence)a_arguments[3]);
					return (null);
				}
				else if(true == l_key.endsWith("FromDOM"))
				{
					updateTextLayer(a_targetObject,(Map)a_arguments[0],(TextLayerAction)a_arguments[1],
					(Element)a_arguments[2]);
					return (null);
				}
			}
			else if(true == l_key.startsWith("get") || true == l_key.startsWith("set"))
				return (doNativeValue(l_key,a_method,a_arguments));
		}
		else if(true == ODFPropertyComparator.class.equals(a_class))
			return (compareBothProperty((Map)a_arguments[0],(Map)a_arguments[1]));
		else if(true == ODFStyleNameStamper.class.equals(a_class))
			return ((new DecimalFormat("T")).format(((Integer)a_arguments[0]).intValue()));
		else if(true == ODFPropertyBuilder.class.isAssignableFrom(a_class))
			return (launchLayer2properties(a_method.getParameterTypes()[0],a_arguments[0]));
		// Calls not claimed above go to the supplied handler when one exists, otherwise straight
		// to the target by reflection.
		if(null != a_factory) return (a_factory.invoke(a_targetObject,a_method,a_arguments));
		else return (a_method.invoke(a_targetObject,a_arguments));
	}

	/**
	 * Only a style:text-properties element is read; any other node, or a null element whose
	 * getNodeName throws, ends the call silently. For each property key, the last layer of its
	 * list receives a new band [a_start,a_end] carrying the compiled attribute value or, when that
	 * is null, the key's default value. Keys whose layer entry is missing or not a LinkedList are
	 * skipped.
	 */
	private void loadTextProperties(Element a_property
		,Map a_textProperties,Map a_layers,int a_start,int a_end
	) throws Exception
	{
		try
		{
			if(true != a_property.getNodeName().equals("style:text-properties")) return;
			Map l_properties = null;
			for(
				Iterator l_i = a_textProperties.keySet().iterator();
				true == l_i.hasNext();
			)
			{
				String l_k = (String)l_i.next();
				Object l_layer = a_layers.get(l_k);
				if(true == l_layer instanceof LinkedList)
				{
					l_layer = ((LinkedList)l_layer).getLast();
					try
					{
						ODFProperty l_p = (ODFProperty)l_layer;
						// One scratch map is reused across keys, so it is cleared before each
						// lookup to keep the previous key's values from leaking in.
						if(null != l_properties) l_properties.clear();
						else l_properties = new HashMap();
						CharSequence l_v = null;
						// A band is appended only when every mapped attribute is present on the
						// element; a key with no attribute mapping makes the tokenizer throw
						// NullPointerException, which the catch below turns into a skip.
						if(true == getLayerValue(l_k,a_property,l_properties))
						{
							l_v = compileValue(l_k,l_p,l_properties);
							if(null == l_v) l_v = getNativeValue4default(a_textProperties.get(l_k));
							appendTextPropertyBand(l_p,l_v,new int[]{a_start,a_end});
						}
					}
					catch(ClassCastException | NullPointerException cce)
					{
					}
				}
			}
		}
		catch(NullPointerException npe)
		{
		}
	}

	/**
	 * Looks up the public no-argument value() method through the superclass of the default
	 * object's runtime class and returns its result; an object without such a method raises
	 * NoSuchMethodException.
	 */
	private CharSequence getNativeValue4default(Object a_textPropertyDefault
	) throws Exception
	{
		Method l_m = a_textPropertyDefault.getClass().getSuperclass().getMethod(
			"value",
			null
		);
		l_m.setAccessible(true);
		return ((CharSequence)l_m.invoke(a_textPropertyDefault,null));
	}

	/**
	 * Copies the element's value for each whitespace-separated attribute name into
	 * a_newAttributes, substituting the initial value for an absent attribute and skipping null or
	 * empty values. The result is true only if all names were present; for example FontSize maps
	 * to fo:font-size and gives false when the element lacks that attribute.
	 */
	private boolean getLayerValue(String a_key,Element a_attributes,Map a_newAttributes
	)
	{
		String l_tk = mappingNameToken(a_key);
		StringTokenizer l_st = new StringTokenizer(l_tk);
		boolean l_f = true;
		while(true == l_st.hasMoreTokens())
		{
			String l_k = l_st.nextToken();
			boolean l_b = a_attributes.hasAttribute(l_k);
			l_f &= l_b;
			String l_v = null;
			if(true == l_b) l_v = a_attributes.getAttribute(l_k);
			else l_v = (getTextPropertyInitialValue(l_k));
			if(null != l_v && 0 < l_v.length()) a_newAttributes.put(l_k,l_v);
		}
		return (l_f);
	}

	/**
	 * Builds a new band holding a_property over a_bound from the current layer's own newInstance
	 * and unites the two through DurationToolKit.
	 */
	private void appendTextPropertyBand(ODFProperty a_currentLayer,CharSequence a_property
		,int[] a_bound
	) throws Exception
	{
		CustomLayerHelper l_cl = (CustomLayerHelper)a_currentLayer;
		DurationToolKit.unite(
			(BoundingAbility)a_currentLayer,
			(BoundingAbility)(l_cl.newInstance(a_property,a_bound))
		);
	}

	/**
	 * Maps a layer name to the attribute list read by getLayerValue; each known name maps to one
	 * attribute and any other name yields null.
	 */
	private String mappingNameToken(String a_layerName)
	{
		return (
			(true == "FontNameLatin".equals(a_layerName)) ? "style:font-name" :
			((true == "FontNameAsian".equals(a_layerName)) ? "style:font-name-asian" :
			((true == "FontSize".equals(a_layerName)) ? "fo:font-size" :
			((true == "FontStyle".equals(a_layerName)) ? "fo:font-style" :
			((true == "FontWeight".equals(a_layerName)) ? "fo:font-weight" :
			((true == "TextColor".equals(a_layerName)) ? "fo:color" :
			((true == "TextBgColor".equals(a_layerName)) ? "fo:background-color" :
			((null)))))))));
	}

	/**
	 * Fallback values for absent attributes: both font attributes share one literal, font size
	 * gives 13.0pt, color #000000 and background transparent; a null or unknown name gives null.
	 */
	private String getTextPropertyInitialValue(String a_propertyOf)
	{
		return (
			(null != a_propertyOf) ?
			(
				(
					(true == a_propertyOf.equals("style:font-name")) ?
					"\u548C\u7530\u7814\u7D30\u4E38\u30B4\u30B7\u30C3\u30AF2000P" :
					(
						(true == a_propertyOf.equals("style:font-name-asian")) ?
						"\u548C\u7530\u7814\u7D30\u4E38\u30B4\u30B7\u30C3\u30AF2000P" :
						(
							(true == a_propertyOf.equals("fo:font-size")) ?
							"13.0pt" :
							(
								(true == a_propertyOf.equals("fo:font-style")) ?
								"normal" :
								(
									(true == a_propertyOf.equals("fo:font-weight")) ?
									"normal" :
									(
										(true == a_propertyOf.equals("fo:color")) ?
										"#000000" :
										(
											(true == a_propertyOf.equals("fo:background-color")) ?
											"transparent" :
											(null)
										)
									)
								)
							)
						)
					)
				)
			):
			(null)
		);
	}

	/**
	 * A layer that is not an ODFMultiFormat takes the attribute value stored under its own
	 * formatName. Among multi-format layers only the key AlphaCaps yields a value; any other key
	 * gives null, which makes the caller fall back to the default.
	 */
	private CharSequence compileValue(String a_key,ODFProperty a_p,Map a_properties
	)
	{
		ODFMultiFormat l_mp = null;
		try
		{
			l_mp = (ODFMultiFormat)a_p;
		}
		catch(ClassCastException cce)
		{
			return ((CharSequence)(a_properties.get(a_p.formatName())));
		}
		if(true == a_key.equals("AlphaCaps"))
		{
			boolean l_f = true;
			CharSequence l_s = null;
			for(
				Iterator l_i = Arrays.asList(l_mp.formatNames()).iterator();
				true == l_i.hasNext() && true == l_f;
			)
			{
				l_s = (String)l_i.next();
				if(null != l_s)
				{
					if(-1 < l_s.length()) l_f &= true;
				}
				else l_f &= false;
			}
			// The loop ends either after all names proved non-null or on the first null name, and
			// both outcomes return the string false.
			if(true == l_f) return ("false");
			else if(null == l_s) return ("false");
			else if(-1 < l_s.length()) return (l_s);
		}
		return (null);
	}

	/**
	 * Applies the list merge to every property; a value that is not a List aborts with an Error
	 * naming the key.
	 */
	private void optimizeCustoms(Map a_customs)
	{
		for(
			Iterator l_i = a_customs.keySet().iterator();
			true == l_i.hasNext();
		)
		{
			String l_k = (String)l_i.next();
			try
			{
				optimizeCustoms((List)(a_customs.get(l_k)));
			}
			catch(ClassCastException cce)
			{
				throw new Error("'" + l_k + "' is bad layer data!!!",cce);
			}
		}
	}

	/**
	 * Merges neighbouring entries holding equal values: the earlier entry's bound end takes the
	 * later one's end, and the later entry is destroyed, or removed from the list when it is not a
	 * Destructor. For example A[0,3], A[3,5], B[5,8] become A[0,5], B[5,8]. Lists of zero or one
	 * entry are left as they are.
	 */
	private void optimizeCustoms(List a_customs)
	{
		int l_s = a_customs.size();
		if(1 < l_s)
		{
			CustomLayerHelper l_prev = (CustomLayerHelper)a_customs.get(0);
			for(int l_j=1;l_s>l_j;l_j++)
			{
				CustomLayerHelper l_cs = (CustomLayerHelper)a_customs.get(l_j);
				if(true == l_prev.value().equals(l_cs.value()))
				{
					l_prev.bound()[1] = l_cs.bound()[1];
					try
					{
						((Destructor)l_cs).destroy();
					}
					catch(ClassCastException cce)
					{
						a_customs.remove(l_cs);
					}
					// Stepping the index and size back re-examines the same slot, which holds the
					// following entry once the merged one has left the list, so runs of three or
					// more equal values collapse into one.
					l_j--;
					l_s--;
				}
				else l_prev = l_cs;
			}
		}
	}

	/**
	 * For every default property, the last layer of its custom list is made to reach a_end: a
	 * layer already ending at or after a_end is left alone, one holding the default value has its
	 * end moved to a_end, and otherwise a band with the default value over [a_start,a_end] is
	 * united in. A null defaults map does nothing, a null customs map stops at the first key, and
	 * a non-list entry raises an Error.
	 */
	private void extendCustomLayerDuration(Map a_textPropertiesDefault,Map a_customs
	,int a_start,int a_end
	) throws Exception
	{
		if(null != a_textPropertiesDefault)
		for(
			Iterator l_i = a_textPropertiesDefault.keySet().iterator();
			true == l_i.hasNext();
		)
		{
			Object l_k = l_i.next();
			BoundingAbility l_b = null;
			CustomLayerHelper l_cl = null;
			try
			{
				if(null == a_customs) return;
				l_b = (BoundingAbility)((LinkedList)(a_customs.get(l_k))).getLast();
				l_cl = (CustomLayerHelper)l_b;
			}
			catch(ClassCastException cce)
			{
				throw new Error("'" + l_k + "' is bad layer data!!!",cce);
			}
			if(l_b.boundEnd() >= a_end) continue;
			CharSequence l_d = getNativeValue4default(a_textPropertiesDefault.get(l_k));
			if(true == l_cl.value().equals(l_d)) l_b.setEnd(a_end);
			else
			{
				DurationToolKit.unite(
					l_b,
					(BoundingAbility)(l_cl.newInstance(l_d,new int[]{a_start,a_end}))
				);
			}
		}
	}

	/**
	 * Reduces a_secondProperty to the entries that differ from a_firstProperty: equal maps clear
	 * the second and return false, and every other case returns true. Identical instances are
	 * rejected because the second map is mutated while the first is read.
	 */
	private boolean compareBothProperty(Map a_firstProperty,Map a_secondProperty
	)
	{
		if(a_firstProperty == a_secondProperty)
			throw new IllegalArgumentException("Same library can't to compare-target!!!!");
		if(true == a_firstProperty.equals(a_secondProperty))
		{
			a_secondProperty.clear();
			return false;
		}

		Set l_ks = a_firstProperty.keySet();
		// Keys are walked in sorted order, wrapping them in a TreeSet unless the key set already
		// is one.
		Iterator l_i = (true != l_ks instanceof TreeSet) ?
			((new TreeSet(l_ks)).iterator()) : l_ks.iterator();
		// Underline and line-through attributes are collected into two groups instead of being
		// compared one by one, because a group is dropped from the second map only as a whole.
		Pattern l_pt = Pattern.compile("^style:text-(under)?line(-through)?-[\\-a-z]+$");
		Matcher l_m = l_pt.matcher("");
		List[] l_textS = null;
		while(true == l_i.hasNext())
		{
			String l_k = (String)l_i.next();
			if(true == l_m.reset(l_k).matches())
			{
				int l_textS_idx = -1;
				try
				{
					// A name with an under part goes to group 0; when group(1) is null the
					// NullPointerException path checks for -through and picks group 1, e.g.
					// style:text-underline-style goes to 0 and style:text-line-through-style to 1.
					if(-1 < l_m.group(1).length()) l_textS_idx = 0;
				}
				catch(NullPointerException npe)
				{
					if(-1 < l_m.group(2).length()) l_textS_idx = 1;
				}
				if(null != l_textS) l_textS[l_textS_idx].add(l_k);
				else
				{
					l_textS = new List[]{new LinkedList(),new LinkedList()};
					l_textS[l_textS_idx].add(l_k);
				}
			}
			else if(null != a_firstProperty && null != a_secondProperty)
				if(true == a_firstProperty.get(l_k).equals(a_secondProperty.get(l_k)))
					a_secondProperty.remove(l_k);
		}
		if(null != l_textS)
		{
			boolean l_match = true;
			// Each group is rotated once through its list with the last key as stop marker, so its
			// order is kept while every key's values are compared. If all match, every key of the
			// group is removed from the second map; one mismatch keeps the whole group, e.g. equal
			// underline style but different underline width keeps both underline keys.
			for(int l_j=0,l_l=l_textS.length;l_l>l_j;l_j++)
			{
				String l_e = null
					,l_ue = (0 < l_textS[l_j].size()) ? (String)((LinkedList)l_textS[l_j]).getLast() : null;
				while(0 < l_textS[l_j].size() && true == l_match && true != l_ue.equals(l_e))
				{
					l_e = (String)((LinkedList)l_textS[l_j]).removeFirst();
					if(null != a_firstProperty && null != a_secondProperty)
					{
						if(true != a_firstProperty.get(l_e).equals(a_secondProperty.get(l_e)))
						{
							l_match &= false;
						}
					}
					((LinkedList)l_textS[l_j]).addLast(l_e);
				}
				while(true == l_match && 0 < l_textS[l_j].size())
					a_secondProperty.remove(((LinkedList)l_textS[l_j]).removeFirst());
				// The match flag is reset so each group is judged on its own.
				l_match = true;
			}
		}
		return (true);
	}

	/**
	 * Collects each layer's formatName and odfValue into a new map; a layer with a null formatName
	 * is treated as multi-format and expanded name by name, and a later layer with the same name
	 * overwrites an earlier one.
	 */
	private Map layer2properties(Collection a_layers) throws Exception
	{
		Map l_properties = new HashMap();
		for(
			Iterator l_i = a_layers.iterator();
			true == l_i.hasNext();
		)
		{
			ODFProperty l_p = (ODFProperty)l_i.next();
			String l_k = l_p.formatName();
			if(null != l_k)
			{
				if(-1 < l_k.length()) l_properties.put(l_k,l_p.odfValue());
			}
			else
			{
				multiLayer2properties((ODFMultiFormat)l_p,l_properties);
			}
		}
		return (l_properties);
	}

	private Map layer2properties(Map a_layers) throws Exception
	{
		return (layer2properties(a_layers.values()));
	}

	/**
	 * Chooses the overload from the builder method's first parameter type: any Collection type
	 * reads the layers directly, exactly Map reads its values, and any other type, Map subtypes
	 * included, raises UnsupportedOperationException.
	 */
	private Map launchLayer2properties(Class a_targetClass,Object a_layers
	) throws Exception
	{
		if(true == Collection.class.isAssignableFrom(a_targetClass))
		{
			return (layer2properties((Collection)a_layers));
		}
		else if(true == Map.class.equals(a_targetClass))
		{
			return (layer2properties((Map)a_layers));
		}
		throw new UnsupportedOperationException(a_targetClass.toString());
	}

	/**
	 * Pairs formatNames and alternativeValue by index, so the value array must be at least as long
	 * as the name array.
	 */
	private void multiLayer2properties(ODFMultiFormat a_layer,Map a_result
	) throws Exception
	{
		String[] l_ks = a_layer.formatNames();
		String[] l_vs = a_layer.alternativeValue();
		for(int l_i=0,l_j=l_ks.length;l_j>l_i;l_i++)
			a_result.put(l_ks[l_i],l_vs[l_i]);
	}

	/**
	 * For each name, instantiates the class of that simple name in TextLayer's package through its
	 * declared String constructor, passing TextFormat's default value for the name, and maps the
	 * name to the instance. An unknown name fails with ClassNotFoundException.
	 */
	private Map createDefaultsLibrary(List a_regularLayers) throws Exception
	{
		final Class[] L_PARAM_TYPES = new Class[]{String.class};
		Object[] l_params = new Object[1];
		Map l_textLibrary = new HashMap();
		String l_packagePath = ClassUtility.getPackage(TextLayer.class);
		int l_p = l_packagePath.length();
		StringBuilder l_sb = (new StringBuilder(16 + l_p)).append(l_packagePath).append('.');
		// The prefix length is advanced past the dot so each name can be cut away again: for a
		// package a.b the buffer holds a.b. of length 4, becomes a.b.FontSize for one name and is
		// truncated back to length 4.
		l_p++;
		for(int l_j=0,l_l=a_regularLayers.size();l_l>l_j;l_j++)
		{
			String l_k = (String)(a_regularLayers.get(l_j));
			Class l_c = Class.forName(l_sb.append(l_k).toString());
			l_params[0] = TextFormat.getDefaultValue(l_k);
			Constructor l_c2 = l_c.getDeclaredConstructor(
				L_PARAM_TYPES
			);
			l_c2.setAccessible(true);
			l_textLibrary.put(l_k,l_c2.newInstance(l_params));
			l_sb.delete(l_p,l_sb.length());
		}
		return (l_textLibrary);
	}

	/**
	 * Builds a local library beside a global one: every TextLayer value gets a new instance of the
	 * same runtime class, stored under the same key and filled by toLocal from the global layer.
	 * Other values are left out, and a null global map raises UnsupportedOperationException.
	 */
	private Map global2local(Map a_globals) throws Exception
	{
		Map l_ls = null;
		try
		{
			l_ls = new HashMap(a_globals.size());
		}
		catch(Exception e)
		{
			throw new UnsupportedOperationException("global text-library is null!!!!",e);
		}
		Class l_c = TextLayer.class;
		Method l_m = l_c.getDeclaredMethod(
			"toLocal",
			new Class[]{l_c}
		);
		Object[] l_p = new Object[1];
		List l_hs = null;
		for(
			Iterator l_i = a_globals.keySet().iterator();
			true == l_i.hasNext();
		)
		{
			Object l_k = l_i.next();
			l_p[0] = a_globals.get(l_k);
			if(true == l_c.isInstance(l_p[0]))
			{
				Class l_sc = l_p[0].getClass();
				// getDeclaredConstructor does not search superclasses, so each concrete layer
				// class needs its own no-argument constructor.
				Constructor l_c2 = l_sc.getDeclaredConstructor(
					null
				);
				l_c2.setAccessible(true);
				Object l_tl = l_c2.newInstance(null);
				l_ls.put(l_k,l_tl);
				l_m.invoke(l_tl,l_p);
			}
			else l_ls.remove(l_k);
		}
		if(null != l_hs)
			addHypotaxis(l_hs,l_ls);
		return (l_ls);
	}

	/**
	 * Hands the map to each object's setSlaves(Map), which must be declared on the object's exact
	 * class since getDeclaredMethod ignores inherited methods.
	 */
	private void addHypotaxis(List a_supers,Map a_vicegerents) throws Exception
	{
		for(
			Iterator l_i = a_supers.iterator();
			true == l_i.hasNext();
		)
		{
			Object l_o = l_i.next();
			final Class[] l_pt = new Class[]{Map.class};
			Method l_m = l_o.getClass().getDeclaredMethod(
				"setSlaves",
				l_pt
			);
			l_m.setAccessible(true);
			Object[] l_pl = new Object[]{a_vicegerents};
			l_m.invoke(l_o,l_pl);
		}
	}

	/**
	 * Creates one custom entry per default: TextLayer.clone is called on the default with the
	 * default itself and the range 0 to a_index - 1, and the clone's duration() result is stored
	 * under the same key. An index below 1 gives 0, so a_index 5 gives 0..4 and a_index 0 gives
	 * 0..0; a null map raises UnsupportedOperationException.
	 */
	private Map defaults2customs(Map a_defaults, int a_index
	) throws Exception
	{
		Map l_customs = null;
		try
		{
			l_customs = new HashMap(a_defaults.size());
		}
		catch(Exception e)
		{
			throw new UnsupportedOperationException("refered map 'defaults' is null!!!!",e);
		}
		Object[] l_ps = new Object[]{
			null
			,Integer.valueOf(0),Integer.valueOf((1 > a_index) ? 0 : a_index - 1)
		};
		Method l_dm = BoundingAbility.class.getMethod(
			"duration",
			null
		),l_cm = TextLayer.class.getDeclaredMethod(
			"clone",
			new Class[]{
				TextLayer.class
				,Integer.TYPE,Integer.TYPE
			}
		);
		for(
			Iterator l_i = a_defaults.keySet().iterator();
			true == l_i.hasNext();
		)
		{
			Object l_k = l_i.next();
			l_ps[0] = a_defaults.get(l_k);
			l_customs.put(l_k,l_dm.invoke(l_cm.invoke(l_ps[0],l_ps),null));
		}
		return (l_customs);
	}

	/**
	 * Reports whether a character range cuts into a user field without covering it. Fields are
	 * scanned in list order and the scan stops at the first field starting after the range end. A
	 * field [3,6] is hit by [4,5] or [5,9], while [2,8] covers it and [7,9] misses it; a null
	 * field list gives false.
	 */
	private boolean withinField(BoundingAbility a_characterProperty,List a_fields
	)
	{
		if(null != a_fields)
		{
			int l_j = a_fields.size()
				,l_S = a_characterProperty.boundStart()
				,l_E = a_characterProperty.boundEnd();
			for(int l_i=0;l_j>l_i;l_i++)
			{
				UserField l_field = (UserField)a_fields.get(l_i);
				int l_s = l_field.boundStart()
					,l_e = l_field.boundEnd();
				if(l_S <= l_e)
				{
					if(l_E < l_s) break;
					else if(l_S > l_s || l_E < l_e) return true;
				}
			}
		}
		return (false);
	}

	/**
	 * Unites the contents into the first layer of the list keyed by the contents' class name;
	 * contents cutting into a user field are rejected with UnsupportedOperationException naming
	 * the key and range.
	 */
	private void adhibit(TextSilhouette a_refer,BoundingAbility a_contents)
	{
		String l_key = ClassUtility.getName(a_contents.getClass());
		LinkedList l_ls = (LinkedList)(a_refer.textProperty().get(l_key));
		if(true != withinField(a_contents,a_refer.userFieldDuration()))
			DurationToolKit.unite(
				(BoundingAbility)(l_ls.getFirst()),
				a_contents
			);
		else
			throw new UnsupportedOperationException(
				l_key + "[" + a_contents.boundStart() + ","
				+ a_contents.boundEnd() + "] already exist field!!!!"
			);
	}

	/**
	 * Returns true as soon as, in some property list, the first layer whose end reaches the
	 * contents' end does not refer to both the contents' start and end. A list where no layer
	 * reaches that end adds nothing, so false means every checked property had one covering layer.
	 */
	private boolean isNoncompetition(TextSilhouette a_refer,BoundingAbility a_contents
	)
	{
		Map l_ps = a_refer.textProperty();
		for(
			Iterator l_i = l_ps.keySet().iterator();
			true == l_i.hasNext();
		)
		{
			String l_k = (String)(l_i.next());
			List l_ls = (List)(l_ps.get(l_k));
			for(int l_j=0,l_l=l_ls.size(),l_s=a_contents.boundStart(),l_e=a_contents.boundEnd();
			l_l>l_j;l_j++)
			{
				BoundingAbility l_obj = (BoundingAbility)(l_ls.get(l_j));
				if(l_obj.boundEnd() < l_e) continue;
				if(false == l_obj.refer(l_s) || false == l_obj.refer(l_e))
					return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Applies a new value for one named property and, only if it changed, calls updateSync back
	 * through the target with that property's layer list, the new value and the previous
	 * StringBuilder, so the matching bands are rewritten.
	 */
	private void updateTextLayer(Object a_target,Map a_textProperties,Map a_textLayers
	,String a_PropertyName,CharSequence a_textPropertyValue
	)
	{
		CharSequence l_value = updateTextLayer(
			a_target,(ODFProperty)a_textProperties.get(a_PropertyName),a_textPropertyValue
		);
		if(null == l_value) return;

		((TextEffectOperator.Custom)a_target).updateSync(
			(List)a_textLayers.get(a_PropertyName),a_textPropertyValue,(StringBuilder)l_value
		);
	}

	/**
	 * Compares the current native value with the new one; on a difference it stores a fresh
	 * StringBuilder copy and returns the old value, otherwise null. The current value must be a
	 * StringBuilder or isEqualSequence throws.
	 */
	private CharSequence updateTextLayer(Object a_target,ODFProperty a_propertyOf
	,CharSequence a_textPropertyValue
	)
	{
		TextEffectOperator l_target = (TextEffectOperator)a_target;
		CharSequence l_value = l_target.getNativeValue(a_propertyOf);
		if(false == isEqualSequence(a_textPropertyValue,l_value))
		{
			l_target.setNativeValue(
				a_propertyOf,
				new StringBuilder(a_textPropertyValue.length()).append(a_textPropertyValue)
			);
			return ((StringBuilder)l_value);
		}
		else return (null);
	}

	/**
	 * Applies each property whose formatName attribute exists on the element; absent attributes
	 * leave their property untouched.
	 */
	private void updateTextLayer(Object a_target,Map a_textProperties,Map a_textLayers
	,Element a_moveTo
	)
	{
		for(
			Iterator l_i = a_textProperties.entrySet().iterator();
			true == l_i.hasNext();
		)
		{
			Map.Entry l_n = (Map.Entry)(l_i.next());
			ODFProperty l_p = (ODFProperty)(l_n.getValue());
			Attr l_a = a_moveTo.getAttributeNode(l_p.formatName());
			if(null != l_a)
				updateTextLayer(a_target,a_textProperties,a_textLayers,(String)(l_n.getKey()),l_a.getNodeValue());
		}
	}

	/**
	 * Compares content rather than identity; a current value that is not a StringBuilder, null
	 * included, raises ClassCastException.
	 */
	private boolean isEqualSequence(CharSequence a_refer,CharSequence a_contents)
	{
		if(true == a_contents instanceof StringBuilder)
			return (a_refer.toString().contentEquals((StringBuilder)a_contents));
		throw new ClassCastException("'" + a_contents + "' isn't StringBuilder instance!!!!");
	}

	/**
	 * The first argument is the TextLayer to act on: get calls its value() with no arguments, and
	 * set calls setValue with the interface method's second parameter type and the second
	 * argument, so setNativeValue(layer, v) becomes layer.setValue(v).
	 */
	private Object doNativeValue(String a_key,Method a_method,Object[] a_arguments
	) throws Exception
	{
		Object l_v = a_arguments[0];
		Method l_mt = a_method;
		Object[] l_ps;
		if(true == a_key.startsWith("get"))
		{
			l_mt = TextLayer.class.getDeclaredMethod("value",null);
			l_ps = null;
		}
		else if(true == a_key.startsWith("set"))
		{
			l_mt = TextLayer.class.getDeclaredMethod(
				"setValue",
				(Class[])(Arrays.asList(l_mt.getParameterTypes()).subList(1,2).toArray(new Class[0]))
			);
			l_ps = Arrays.asList(a_arguments).subList(1,2).toArray();
		}
		else l_ps = a_arguments;
		return (l_mt.invoke(l_v,l_ps));
	}

	/**
	 * Rewrites one property's layers from the old value to the new: when both references are the
	 * same object every layer is set, otherwise only layers whose odfValue equals the old text.
	 * Adjacent layers left equal are merged afterwards.
	 */
	private void syncUpdateLayer(Object a_layer,List a_properties,CharSequence a_value
	,StringBuilder a_external
	)
	{
		String l_external = a_external.toString();
		for(
			Iterator l_i = a_properties.iterator();
			true == l_i.hasNext();
		)
		{
			ODFProperty l_p = (ODFProperty)(l_i.next());
			boolean l_f = a_value == a_external || true == l_external.equals(l_p.odfValue());
			if(true == l_f) ((TextEffectOperator)a_layer).setNativeValue(l_p,a_value);
		}
		optimizeCustoms(a_properties);
	}

	/**
	 * Like the Custom variant, but a changed value is reported to the TextLayerAction by property
	 * name instead of being synced into a band list.
	 */
	private void updateTextLayer(Object a_target,Map a_textProperties,TextLayerAction a_textLayers
	,String a_PropertyName,CharSequence a_textPropertyValue
	)
	{
		ODFProperty l_p = (ODFProperty)a_textProperties.get(a_PropertyName);
		TextEffectOperator l_target = (TextEffectOperator)a_target;
		if(false == isEqualSequence(a_textPropertyValue,l_target.getNativeValue(l_p)))
		{
			l_target.setNativeValue(
				l_p,
				new StringBuilder(a_textPropertyValue.length()).append(a_textPropertyValue)
			);
			a_textLayers.setTextLayerValue(a_PropertyName,a_textPropertyValue);
		}
	}

	/**
	 * Element-driven form of the TextLayerAction variant, applying each property whose attribute
	 * exists on the element.
	 */
	private void updateTextLayer(Object a_target,Map a_textProperties,TextLayerAction a_textLayers
	,Element a_moveTo
	)
	{
		for(
			Iterator l_i = a_textProperties.entrySet().iterator();
			true == l_i.hasNext();
		)
		{
			Map.Entry l_n = (Map.Entry)(l_i.next());
			ODFProperty l_p = (ODFProperty)(l_n.getValue());
			Attr l_a = a_moveTo.getAttributeNode(l_p.formatName());
			if(null != l_a)
				updateTextLayer(a_target,a_textProperties,a_textLayers,(String)(l_n.getKey()),l_a.getNodeValue());
		}
	}
}
