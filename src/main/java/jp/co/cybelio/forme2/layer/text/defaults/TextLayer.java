/*
 * Base for text-style layers that each hold one ODF value for an attribute inside
 * style:text-properties, with subclasses naming the attribute in formatName. String values pass
 * through filter, which checks them by layer name with TextFormat.judgeDataFormat, and are kept as
 * CharSequence so a StringBuilder can be shared and edited in place by several layers. The static
 * clone turns a defaults layer into its customs counterpart with an inclusive range and a new list
 * holding it, and rebuilds a custom layer as its own class; the extractSlaves helpers gather the
 * dependent properties a master layer needs.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.Map;

import jp.co.cybelio.forme.odfstyle4.TextFormat;
import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.util.misc.ClassUtility;

public abstract class TextLayer implements ODFProperty, Destructor, Cloneable {
    /**
     * Flag read through isVent; the no-argument constructor sets it to false.
     */
    private boolean vent;
    /**
     * May be a String or a StringBuilder; a StringBuilder may be shared with other layers through
     * toLocal or clone.
     */
    private CharSequence value;

    protected TextLayer() {setValue((CharSequence)null); setVent(false);}
    protected TextLayer(String aValue) {setValue(aValue);}
    //destructor
    public void destroy() {setValue((CharSequence)null);}

    //clone
    public abstract Object clone();
    //cloneLocalDefaultValue
    /**
     * ローカルフレームワークのコンストラクタにより生成されたインスタンスに、
     * このインスタンスの値を代入し返します。
     * @param aObject コンストラクタにより、生成されたインスタンス
     * @return インスタンスと値（型が合わないときは null）
     */
    protected TextLayer cloneLocalDefaultValue(TextLayer aObject) {
        // When aObject's class name differs from this one, the error is printed and null returned;
        // otherwise aObject gets this layer's value, sharing the same CharSequence.
        if (getClass().getName() != aObject.getClass().getName()) {System.err.println(new ClassCastException(getClass().getName())); return null;}
        aObject.setValue(value());
        return aObject;
    }

    public final String property() {return "style:text-properties";}
    public abstract String formatName();
    /**
     * prefix[フォーマット名]フォーマットの引数値を設定します。
     * <p>なお、CharSequenceな値に直接値を代入する場合、シャドーイングに伴い、
     * ローカルフレームワーク内でなければ、このメソッドを利用してください。
     * </p>
     * @param aValue 設定値
     */
    public void setValue(final String aValue) {
        // Only classes whose full name contains "defaults" take strings here; customs classes
        // override this method with a filter-only version.
        if (0 > getClass().getName().indexOf("defaults")) {
            System.err.println(new CloneNotSupportedException(getClass().getName()));
            return;
        }
        if (true != filter(aValue)) {
            System.err.println(new UnsupportedOperationException(
            "The value[" + aValue + "] of the [" + getName()
            + "]layer that I appointed is invalid."));
            return;
        }
        // A StringBuilder is overwritten in place, so every layer sharing it sees the new text;
        // otherwise the reference is simply replaced.
        if (true == value() instanceof StringBuilder) {
            final StringBuilder val = (StringBuilder)value();
            val.replace(0, val.length(), aValue);
        } else {setValue((CharSequence)aValue);}
    }
    public void toLocal(TextLayer fromValue) {
        // Requires the same class; a StringBuilder source is shared, so later edits show in both
        // layers, while any other value is copied into a new StringBuilder.
        if (getClass().getName() != fromValue.getClass().getName()) throw new ClassCastException(getClass().getName());
        final CharSequence sequence = fromValue.value();
        if (true == sequence instanceof StringBuilder) {
            setValue(sequence);
        } else {
            setValue(new StringBuilder(fromValue.odfValue()));
        }
    }
    
    public void setValue(CharSequence aValue) {value = aValue;}
    public CharSequence value() {return value;}
    public final String odfValue() {
        // Returns a String as is and converts a StringBuilder with toString, so callers always get
        // text.
        return (true == value() instanceof String)? (String)value(): value().toString();
    }
    public final boolean isDefault() {
        // True only for classes directly in the defaults package, not in customs.
        return "jp.co.cybelio.forme2.layer.text.defaults".equals(getClass().getPackage().getName());
    }
    public String getName() {
        // Simple class name, e.g. jp.co.cybelio.forme2.layer.text.defaults.FontSize gives
        // FontSize.
        final String className = getClass().getName();
        return className.substring(1 + className.lastIndexOf('.'));
    }
    /**
     * aLayerのクローンインスタンス（ただしそのクラス名がこのクラスと一致しないときに限ります）
     */
    public final static TextLayer clone(TextLayer aLayer, int start, int end) throws Exception {
        if (null == aLayer) throw new RuntimeException(aLayer.getName());
        // TextLayer itself has no customs counterpart or ranged constructor, so it is refused.
        if (true == TextLayer.class.getName().equals(aLayer.getClass().getName())) throw new ClassCastException();
        final LinkedList box;
        final Class newClass;
        if (true == aLayer.isDefault()) {
            // Swaps the first "defaults" in the full name for "customs", e.g. defaults.Tracking
            // becomes customs.Tracking; that class must declare a (CharSequence, int[],
            // LinkedList) constructor.
            newClass = Class.forName(aLayer.getClass().getName().replaceFirst("defaults", "customs"));
            box = new LinkedList();
        } else {
            newClass = aLayer.getClass();
            box = null;
        }
        final CharSequence aValue = aLayer.value();
        final Constructor constructor =
            newClass.getDeclaredConstructor(CharSequence.class, int[].class, LinkedList.class);
        constructor.setAccessible(true);
        // A default layer's String value is wrapped in a new StringBuilder, while an existing
        // StringBuilder is passed on and so shared; start 3 and end 5 give bound {3, 5}.
        final Object instance = constructor.newInstance(
                (true == aLayer.isDefault() && true != aValue instanceof StringBuilder)?
                new StringBuilder(aValue.toString()): aValue,
                new int[]{start, end},
                box
        );
        // The new custom layer is the first entry of its own list, which it keeps as duration and
        // leaves on destroy.
        if (true == aLayer.isDefault()) box.add(instance);
        return (TextLayer)instance;
    }
    /**
     * @param vent the vent to set
     */
    protected void setVent(boolean vent) {
        this.vent = vent;
    }
    /**
     * @return the vent
     */
    public boolean isVent() {
        return vent;
    }
    
    protected static boolean isHypotaxisSlave(ODFHypotaxisMasterProperty local,
            ODFHypotaxisSlaveProperty slaveTo) {
        // Layers in different packages are never slaves of each other.
        final Object package0 = ClassUtility.getPackage(local.getClass());
        final Object package1 = ClassUtility.getPackage(slaveTo.getClass());
        if (true != package0.equals(package1)) return false;
        boolean hypotaxis = false;
        final ODFHypotaxisSlaveProperty[] slaves = local.slaves();
        if (null != slaves) {
            final int count = slaves.length;
            for (int index = 0;count > index;index ++) {
                // Membership is by identity, not equality, in the master's slave array.
                if (slaves[index] == slaveTo) {
                    hypotaxis = true;
                    break;
                }
            }
        }
        return hypotaxis;
    }
    
    /**
     * 従属プロパティを名前により取り出します。
     * 
     * @param slaveNames 従属プロパティ名
     * @param duration 名前とプロパティの対応
     * @return 名前の順に並んだ従属プロパティ
     */
    protected static ODFHypotaxisSlaveProperty[] extractSlaves(final String[] slaveNames, final Map duration) {
        // Result follows slaveNames order; a name missing from the map leaves null in its slot.
        final ODFHypotaxisSlaveProperty[] slaves = new ODFHypotaxisSlaveProperty[slaveNames.length];
        final int count = slaves.length;
        for (int index = 0;count > index;index ++) {
            slaves[index] = (ODFHypotaxisSlaveProperty)duration.get(slaveNames[index]);
        }
        return slaves;
    }
    /**
     * 従属プロパティのうち、masterと範囲が一致するものを名前ごとに取り出します。
     * 
     * @param slaveNames 従属プロパティ名
     * @param duration 名前と従属プロパティのリストの対応
     * @param master 範囲の基準
     * @return 名前の順に並んだ従属プロパティ
     */
    protected static ODFHypotaxisSlaveProperty[] extractSlaves(final String[] slaveNames, final Map duration,
            final BoundingAbility master) {
        final ODFHypotaxisSlaveProperty[] slaves = new ODFHypotaxisSlaveProperty[slaveNames.length];
        final int count = slaves.length;
        for (int index = 0;count > index;index ++) {
            // Each name must map to a list of ranged layers; the first one whose start and end
            // both equal master's is taken.
            final LinkedList slaveToSlaves = (LinkedList)duration.get(slaveNames[index]);
            boolean found = false;
            final int count1 = slaveToSlaves.size();
            for (int index1 = 0;count1 > index1;index1 ++) {
                final BoundingAbility slaveToSlave = (BoundingAbility)slaveToSlaves.get(index1);
                if (master.boundStart() == slaveToSlave.boundStart() && master.boundEnd() == slaveToSlave.boundEnd()) {
                    slaves[index] = (ODFHypotaxisSlaveProperty)slaveToSlave;
                    found = true;
                    break;
                }
            }
            // When no range matches, the error is printed and the slot stays null.
            if (true != found) System.err.println(new Exception("hypotaxis layer not synchronized!!! => [" + slaveNames[index] + "]"));
        }
        return slaves;
    }
    public String toString() {return odfValue();}
    protected final static String functionName(String src) {
        // Lowercases only the first character, e.g. FontSize gives fontSize; src must not be
        // empty.
        final StringBuilder builder = new StringBuilder(src);
        builder.setCharAt(0, Character.toLowerCase(builder.charAt(0)));
        return builder.toString();
    }
    protected final boolean filter(final CharSequence aValue) {
        return TextFormat.judgeDataFormat(getName(), aValue);
    }

    /**
     * Implemented by default layers to produce a ranged customs copy over start..end.
     */
    interface Default2Custom{public Object copy(int start, int end);}
}
