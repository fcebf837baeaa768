/*
 * Routes proxied calls over a fixed, ordered table of eight paragraph function classes, choosing
 * the branch by the interface that declares each call. List requests get a List view of the table.
 * Update requests push an ODF paragraph-properties element into each function instance. Comparator
 * calls diff two string property maps, builder calls gather values from the function instances,
 * and Length2NumberConverter calls go to the shared static converter. Every function map is keyed
 * by ClassUtility.getName of a class from get, so the index order in get is the contract all
 * methods share. Index 0 (ParagraphCastDirection) is handled apart: it is optional when updating,
 * skipped by defaultFunctions and by salvage, and built from a CharForwardDirection in
 * global2local.
 */
package jp.co.cybelio.forme2.function.struct;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jp.co.cybelio.forme2.function.struct.interspace.Indent;
import jp.co.cybelio.forme2.function.struct.interspace.LineAperture;
import jp.co.cybelio.forme2.function.struct.interspace.TextAutoSpace;
import jp.co.cybelio.forme2.function.struct.location.TextAlign;
import jp.co.cybelio.forme2.function.struct.location.VerticalAlign;
import jp.co.cybelio.forme2.function.struct.text.ParagraphCastDirection;
import jp.co.cybelio.forme2.function.struct.wrap.LineBreakTrigger;
import jp.co.cybelio.forme2.function.struct.wrap.PunctuationWrapTrigger;
import jp.co.cybelio.forme2.function.text.CharForwardDirection;
import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeCoordinator;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFuncAccessor;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphImplReader;
import jp.co.cybelio.forme2.unit.item.core.DocumentConcept;
import jp.co.cybelio.forme2.unit.odf.ODFCustomValue;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyBuilder;
import jp.co.cybelio.forme2.unit.odf.ODFPropertyComparator;
import jp.co.cybelio.forme2.unit.odf.ODFStyleNameStamper;
import jp.co.cybelio.forme2.unit.util.reflect.FormeInvocationHandler;
import jp.co.cybelio.forme2.util.misc.ClassUtility;
import jp.co.cybelio.forme2.util.reflect.Proxyer;

import org.w3c.dom.Element;

/**
 * <div lang="ja">文段用の関数ライブラリ格納クラス</div>
 */
public class ParagraphEffectLibrary2 extends Proxyer implements FormeInvocationHandler {
    /** <div lang="ja">数値変換</div> */
    public static final DataType.Length2NumberConverter     LEN2NUM_CONVERTER   = DataType
                                                                                        .getLen2NumConverter();
    /* **************************************************************************************************************
     * インスタンス・メソッド
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public Object callUp(InvocationHandler handler, Class agent, Object bean, Method method, Object[] args) throws Throwable {
        /** <div lang="ja">呼び出しメソッド名</div> */
        String methodName = method.getName();
        /** <div lang="ja">呼び出しメソッドを持つインタフェースまたはインスタンスのクラス</div> */
        Class declaringClass = null == agent ? method.getDeclaringClass() : agent;
        // The declaring type is the agent when one is given, so a proxy is routed by the interface
        // it was built for. Any ParagraphFuncAccessor method whose name ends in "Func" yields the
        // class list, whatever its arguments.
        if ((ParagraphFuncAccessor.class.equals(declaringClass))
                && (true == methodName.endsWith("Func"))) {// ParagraphFuncAccessor実装時の命名規則
            return this.makeFunctionList();
        } else if ((ParagraphImplReader.class.equals(declaringClass))
                && (true == methodName.startsWith("update"))) {// ParagraphImplReader実装時の命名規則
            // Expects args[0] to be a DOM Element and args[1] the function map; the call then
            // returns null as a void method would.
            this.updateFunctions((Element) args[0], (Map) args[1]);
            return null;
        } else if (true == ODFPropertyComparator.class.equals(declaringClass)) {
            // Returns false and empties the second map when both maps are equal; otherwise it
            // returns true and leaves in the second map only the entries that still differ.
            return this.compareBothProperty((Map) args[0], (Map) args[1]);
        } else if (true == ODFStyleNameStamper.class.equals(declaringClass)) {
            // Formats the first argument, which must be an Integer, with a DecimalFormat built
            // from the pattern shown; a new formatter is created on each call.
            return new DecimalFormat("P").format(((Integer) args[0]).intValue());
        } else if (true == ODFPropertyBuilder.class.isAssignableFrom(declaringClass)) {
            // Any subtype of ODFPropertyBuilder is accepted. The declared type of the method's
            // first parameter, not the runtime type of the argument, chooses between the
            // DocumentConcept and Map forms of salvage.
            return this.launchSalvage4properties(method.getParameterTypes()[0], args[0]);
        } else if (true == Arrays.asList(DataType.Length2NumberConverter.class.getInterfaces()).contains(
                declaringClass)) {
            // Calls declared by an interface that Length2NumberConverter implements are forwarded
            // to the shared static converter, the same instance compareBothProperty uses for
            // centimetre values.
            return method.invoke(LEN2NUM_CONVERTER, args);
        } else {
            // Every other call goes to the supplied handler, or straight to the bean by reflection
            // when there is no handler.
            return null != handler ? handler.invoke(bean, method, args) : method.invoke(bean,
                    args);
        }
    }

    /**
     * <div lang="ja">リスト作成</div>
     * 
     * @return <div lang="ja">実装のあるクラス群を格納したリスト</div>
     */
    private Object makeFunctionList() {
        // The proxy exposes the eight classes from get as a List without storing them anywhere.
        return this.newProxyHandle(List.class, new InvocationHandler(){
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                /** <div lang="ja">呼び出しメソッドの名前</div> */
                String name = method.getName();
                // size and get are answered directly; get with an index outside 0 to 7 throws
                // IndexOutOfBoundsException from get.
                if (true == name.equals("size")) {
                    return Integer.valueOf(8);
                } else if (true == name.equals("get")) {
                    return ParagraphEffectLibrary2.this.get(((Integer) args[0]).intValue(), false);
                } else {
                    /** <div lang="ja">実装のあるクラス群</div> */
                    final List classes = new ArrayList<>();
                    // Any other List method runs on a fresh ArrayList of the eight classes, built
                    // on each call, so changes made through such methods do not persist.
                    for (int i = 0; 8 > i; i++) {
                        classes.add(ParagraphEffectLibrary2.this.get(i, false));
                    }
                    return method.invoke(classes, args);
                }
            }
        });
    }

    /**
     * <div lang="ja">ODFファイル内に文段関係の設定がある場合、そのタグ情報を取得する。</div>
     * 
     * @param paragraphProperties <div lang="ja">ODF上に記述された文段関係の設定を持つ要素</div>
     * @param functions <div lang="ja">関数ライブラリに実装のあるクラスのインスタンスを格納したMap</div>
     * @throws Exception <div lang="ja">生成失敗</div>
     */
    private void updateFunctions(Element paragraphProperties, Map functions) throws Exception {
        // A null argument or another element name sets size to -1, so the loop below never runs.
        int size = (null != paragraphProperties) && (null != functions)
                && (true == paragraphProperties.getNodeName()
                        .equals("style:paragraph-properties")) ? 8 : -1;// ODF以外から呼び出した場合は反応させない
        for (int i = 0; size > i; i++) {
            /** <div lang="ja">現在の参照クラス</div> */
            String className = ClassUtility.getName(this.get(i, false));
            /** <div lang="ja">参照クラスのインスタンス</div> */
            Object function = functions.get(className);
            // Index 0 may be absent and is then skipped. For indices 1 to 7, an absent entry
            // throws RuntimeException and an entry that is not ODFParagraphFortify throws
            // CloneNotSupportedException, so entries at lower indices have already been updated
            // when either is thrown.
            if ((1 <= i) || (null != function)) {// 先頭の関数のみ未設定を許容する
                if (null == function) {
                    throw new RuntimeException("updateFunctions\t" + className);
                } else if (true != function instanceof ODFParagraphFortify) {
                    throw new CloneNotSupportedException("updateFunctions\t" + className);
                } else {
                    ((ODFParagraphFortify) function).update(paragraphProperties);
                }
            }
        }
    }

    /**
     * <div lang="ja">デフォルト変数の取得</div>
     * 
     * @return <div lang="ja">デフォルト変数を保持した{@linkplain Map}</div>
     */
    public Map defaultFunctions() {
        /** <div lang="ja">設定済み関数群</div> */
        Map functions = new HashMap<>();
        // Starts at 1, so the result never holds a ParagraphCastDirection entry; global2local
        // creates that one.
        for (int i = 1; 8 > i; i++) {
            /** <div lang="ja">設定する関数</div> */
            Class caster = this.get(i, false);// by default
            /** <div lang="ja">関数名</div> */
            String name = ClassUtility.getName(caster);
            try {
                // Each class needs an accessible no-argument constructor. Keys are
                // ClassUtility.getName of the class so the other methods can find the entries.
                functions.put(name, caster.newInstance());
            } catch (Throwable t) {
                // Any failure, checked or not, becomes an InstantiationError carrying the original
                // exception's class name and message, which stops the whole build.
                throw new InstantiationError(t.getClass().getName() + "\n" + t.getMessage());
            }
        }
        return functions;
    }

    /**
     * <div lang="ja">テキスト方向をセット</div>
     * 
     * @param functions <div lang="ja">関数ライブラリ</div>
     * @param direction <div lang="ja">テキスト方向を保持した{@linkplain CharForwardDirection}</div>
     * @return <div lang="ja">現状でのテキスト方向をセットした関数ライブラリ</div>
     * @throws UnsupportedOperationException <div lang="ja">テキスト方向設定失敗</div>
     */
    public Map global2local(Map functions, ODFProperty.AbstractODFPropertyData direction) {
        // Both arguments must be non-null and direction must be a CharForwardDirection; otherwise
        // a RuntimeException is thrown.
        if ((null != functions) && (null != direction)
                && (true == direction instanceof CharForwardDirection)) {
            /** <div lang="ja">世界共通テキスト方向の設定された関数ライブラリ</div> */
            Map cloneFunctions = new HashMap<>(functions);
            /** <div lang="ja">グローバル関数のクラス情報</div> */
            Class globalClass = this.get(-1, true);
            // The HashMap copy shares values with the input. The loop then replaces each of the
            // eight function entries with a new or cloned instance, while keys outside the eight
            // keep the original objects.
            for (int i = 0; 8 > i; i++) {
                /** <div lang="ja">設定する関数</div> */
                Class caster = this.get(i, false);
                /** <div lang="ja">関数名</div> */
                String name = ClassUtility.getName(caster);
                /** <div lang="ja">関数ライブラリ上の関数</div> */
                Object function = cloneFunctions.get(name);
                try {
                    // Only index 0 may be created here. That happens when the map has no
                    // ParagraphCastDirection and that class is a subtype of CharForwardDirection;
                    // it is then built through its (CharForwardDirection, String) constructor with
                    // the direction and a null string.
                    if ((0 == i)
                            && (null == function)
                            && (true == globalClass.isAssignableFrom(caster))) {// by global
                        function = caster.getConstructor(globalClass, String.class).newInstance(
                                direction, null);
                        // The new function's writing mode follows the direction: horizontal when
                        // isHorizontal is true, vertical otherwise.
                        if (true == ((WritingModeVerifier) direction).isHorizontal()) {
                            ((WritingModeCoordinator) function).toHorizontal();
                        } else {
                            ((WritingModeCoordinator) function).toVertical();
                        }
                        cloneFunctions.put(name, function);
                    } else {
                        // Every other entry, index 0 included when present, is replaced by its
                        // clone. All these entries must be present and Cloneable; otherwise the
                        // cast or the clone lookup fails, and the catch rethrows it as
                        // UnsupportedOperationException.
                        this.setMap2CloneFunction(cloneFunctions, (Cloneable) function, name);
                    }
                } catch (Exception e) {
                    throw new UnsupportedOperationException(e);
                }
            }
            return cloneFunctions;
        } else {
            throw new RuntimeException("global-Map or CharForwardDirection is null!!!");
        }
    }

    /**
     * <div lang="ja">ローカル変数のコピー</div>
     * 
     * @param applyFunctions <div lang="ja">ローカル変数の取得対象</div>
     * @return <div lang="ja">ローカル変数を複製したオブジェクト</div>
     */
    public Map localCopy(Map applyFunctions) {
        // A null map is rejected with RuntimeException; no empty copy is returned.
        if (null != applyFunctions) {
            /** <div lang="ja">クローン</div> */
            Map cloneFunctions = new HashMap<>(applyFunctions);
            // Unlike global2local, nothing is created here: all eight entries, index 0 included,
            // must be present and Cloneable, or the failure is rethrown as
            // UnsupportedOperationException.
            for (int i = 0; 8 > i; i++) {
                /** <div lang="ja">関数名</div> */
                String name = ClassUtility.getName(this.get(i, false));
                /** <div lang="ja">適用する関数</div> */
                Object function = cloneFunctions.get(name);
                try {
                    this.setMap2CloneFunction(cloneFunctions, (Cloneable) function, name);
                } catch (Exception e) {
                    throw new UnsupportedOperationException(e);
                }
            }
            // Keys outside the eight still point at the same objects as in applyFunctions.
            return cloneFunctions;
        } else {
            throw new RuntimeException("local-Map is null!!!");
        }
    }

    /**
     * <div lang="ja">cloneメソッドを行う処理</div>
     * 
     * @param cloneFunctions <div lang="ja">クローンを格納する{@linkplain Map}オブジェクト</div>
     * @param applyFunction <div lang="ja">適用する関数</div>
     * @param functionName <div lang="ja">適用する関数名</div>
     * @throws Exception <div lang="ja">処理が正常に行えなかったことを意味する</div>
     */
    private void setMap2CloneFunction(Map cloneFunctions, Object applyFunction, String functionName)
            throws Exception {
        // clone is looked up with getMethod, so it has to be public on the entry's class. A class
        // that is not Cloneable throws CloneNotSupportedException carrying the function name.
        if (true == Cloneable.class.isAssignableFrom(applyFunction.getClass())) {
            cloneFunctions.put(functionName, applyFunction.getClass().getMethod("clone", null)
                    .invoke(applyFunction, null));
        } else {
            throw new CloneNotSupportedException(functionName);
        }
    }

    /**
     * <div lang="ja">全変数の比較</div>
     * 
     * @param libraryTarget <div lang="ja">比較基準</div>
     * @param comparisonTarget <div lang="ja">比較対象</div>
     * @return <div lang="ja">差分があるかどうか</div>
     */
    private boolean compareBothProperty(Map libraryTarget, Map comparisonTarget) {
        // Passing one map as both arguments is refused, because the second map is cleared or
        // trimmed below and the base would change with it.
        if (libraryTarget == comparisonTarget) {
            throw new IllegalArgumentException("Same library can't to compare-target!!!!");
        } else if (true == libraryTarget.equals(comparisonTarget)) {
            // For equal maps the comparison target is cleared, meaning no difference, and false is
            // returned.
            comparisonTarget.clear();
            return false;
        } else {
            /** <div lang="ja">keyのTreeSet</div> */
            Set keyset = libraryTarget.keySet();
            // Keys are visited in sorted order, with the key set copied into a TreeSet unless it
            // already is one. Only keys of libraryTarget are visited, so keys found only in
            // comparisonTarget are never removed.
            for (Iterator keyis = (true != keyset instanceof TreeSet ? new TreeSet<>(keyset) : keyset)
                    .iterator(); true == keyis.hasNext();) {
                /** <div lang="ja">key</div> */
                String key = (String) keyis.next();
                /** <div lang="ja">比較基準の値</div> */
                String value = (String) libraryTarget.get(key);
                /** <div lang="ja">比較対象の値</div> */
                String compareTarget = (String) comparisonTarget.get(key);
                // A null base value or an exact string match removes the key from
                // comparisonTarget. Both values must be Strings, or the casts above fail.
                if ((null == value) || (true == value.equals(compareTarget))) {
                    comparisonTarget.remove(key);
                } else if ((null != value) && (null != compareTarget)) {
                    // Values that differ as strings can still match as lengths. wide and narrow
                    // keep the last two characters, lowercased, only when the base value is longer
                    // than 2 characters and ends in c then m; any other ending resets both to 0.
                    int valueLength = value.length();
                    /** <div lang="ja">巻き込みの対象単位</div> */
                    char narrow, wide;
                    if (2 < valueLength) {
                        // 0x006D=="m" 0x0063=="c"
                        /** <div lang="ja">メートル系の単位</div> */
                        narrow = Character.toLowerCase(value.charAt(valueLength - 1));
                        if (0x006d != narrow) {
                            wide = narrow = 0;
                        } else {
                            /** <div lang="ja">センチ・ミリ等のサブ単位</div> */
                            wide = Character.toLowerCase(value.charAt(valueLength - 2));
                            if (0x0063 != wide) {
                                wide = narrow = 0;
                            }
                        }
                    } else {
                        wide = narrow = 0;
                    }
                    // Only a base value in centimetres is compared numerically. Example: base
                    // "1.50cm" and target "1.5CM" both end in cm ignoring case, so the key is
                    // removed when toCenti returns the same number for both; a target ending in
                    // another unit stays.
                    if (0 != wide) {
                        int compareTargetLength = compareTarget.length();
                        if ((2 < compareTargetLength)
                                && (Character.toLowerCase(compareTarget
                                        .charAt(compareTargetLength - 2)) == wide)
                                && (Character.toLowerCase(compareTarget
                                        .charAt(compareTargetLength - 1)) == narrow)
                                && (LEN2NUM_CONVERTER.toCenti(value) == LEN2NUM_CONVERTER
                                        .toCenti(compareTarget))) {
                            comparisonTarget.remove(key);
                        }
                    }
                }
            }
        }
        // true is returned even when the loop removed every key of comparisonTarget.
        return true;
    }

    /**
     * <div lang="ja">ライブラリより変数追加</div>
     * 
     * @param instance <div lang="ja">変数ライブラリ</div>
     * @return <div lang="ja">追加された変数群</div>
     * @throws Exception <div lang="ja">変数追加失敗</div>
     */
    private Map salvage4properties(DocumentConcept instance) throws Exception {
        /** <div lang="ja">文字送り方向クラス</div> */
        String initialCaster = ClassUtility.getName(ParagraphCastDirection.class);
        /** <div lang="ja">文段プロパティの複製</div> */
        Map property = new HashMap<>(instance.paragraphProperty());
        // Working on a copy keeps the instance's own property map unchanged. A missing
        // ParagraphCastDirection key is added with Void.class as its value before delegating.
        if (true != property.containsKey(initialCaster)) {
            property.put(initialCaster, Void.class);
        }
        return this.salvage4properties(property);
    }

    /**
     * <div lang="ja">既存の変数群から変数追加</div>
     * 
     * @param paragraphProperty <div lang="ja">既存の変数群</div>
     * @return <div lang="ja">追加された変数群</div>
     */
    private Map salvage4properties(Map paragraphProperty) throws Exception {
        /** <div lang="ja">サルヴェージ</div> */
        TreeMap r = new TreeMap<>();
        // Indices 1 to 7 are read in the order of get, and each ODFCustomValue entry pulls its
        // values into one TreeMap, so the result is sorted by key; missing or other entries are
        // skipped.
        for (int i = 1; 8 > i; i++) {
            /** <div lang="ja">参照するクラス名</div> */
            String methodKey = ClassUtility.getName(this.get(i, false));
            /** <div lang="ja">変数のサルベージ</div> */
            Object libProp = paragraphProperty.get(methodKey);
            if (true == libProp instanceof ODFCustomValue) {
                ((ODFCustomValue) libProp).pullUp(r);
            }
        }
        return r;
    }
    
    /**
     * <div lang="ja">起動</div>
     * 
     * @param commander <div lang="ja">命令情報</div>
     * @param value <div lang="ja">命令</div>
     * @return <div lang="ja">任意のオブジェクト</div>
     * @throws Exception <div lang="ja">生成失敗</div>
     */
    private Map launchSalvage4properties(Class commander, Object value) throws Exception {
        // Exact class equality is used, so a parameter declared as a subtype of DocumentConcept or
        // Map is rejected with UnsupportedOperationException naming the type.
        if (true == DocumentConcept.class.equals(commander)) {
            return this.salvage4properties((DocumentConcept) value);
        } else if (true == Map.class.equals(commander)) {
            return this.salvage4properties((Map) value);
        } else {
            throw new UnsupportedOperationException(commander.toString());
        }
    }
    
    // CHECKSTYLE:OFF
    /**
     * <div lang="ja">処理クラスの取得</div>
     * 
     * @param index <div lang="ja">取得するクラスの記載位置</div>
     * @param global <div lang="ja">グローバルメソッドのクラス情報を取得するかどうか</div>
     * @return <div lang="ja">処理クラス</div>
     */
    private Class get(int index, boolean global) {
        // Indices 0 to 7 fix the order that every other method relies on, both for map keys and
        // for their loop bounds of 8. Changing a slot or the count means changing the literal 8 in
        // makeFunctionList, in those loops and in the message below.
        switch (index) {
        case (0) :
            return ParagraphCastDirection.class;
        case (1) :
            return Indent.class;
        case (2) :
            return LineAperture.class;
        case (3) :
            return TextAlign.class;
        case (4) :
            return VerticalAlign.class;
        case (5) :
            return PunctuationWrapTrigger.class;
        case (6) :
            return LineBreakTrigger.class;
        case (7) :
            return TextAutoSpace.class;
        // -1 maps to CharForwardDirection only when global is true; with global false it falls
        // through to the exception, like any other index.
        case (-1) :
            if (true == global) {
                return CharForwardDirection.class;
            }
            break;
        }
        // The message follows the ArrayList style, with a fixed size of 8.
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: 8");
    }
}
