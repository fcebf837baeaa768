/*
 * Maps region names to TextArea objects in insertion order using two parallel arrays. The keys are
 * stored only as name hash codes, and each lookup scans linearly. One int packs the array capacity
 * into its upper 16 bits and the entry count into its lower 16 bits. put appends or replaces,
 * growing both arrays by doubling, and remove shifts the tail down. The values and keySet views
 * copy the count when they are made, read the live regions array, and serve as their own
 * iterators. Keys handed back by the views and by toString come from TextArea.unique(), not from
 * the stored names.
 */
package jp.co.cybelio.forme2;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.util.misc.AbstractList;
import jp.co.cybelio.forme2.util.misc.AbstractMap;

/**
 * HashMap互換の最適化を施した領域Maps型です。<br>
 * キーは名前のハッシュコードで照合し、挿入順を保持する。
 * 
 */
final class LinkedHashMap extends AbstractMap<String, TextArea> {

    /**
     * 実装)指定領域の名前のハッシュコードを挿入順に保管する。
     */
    private int[] regionKeys;
    /**
     * 実装)管理用の指定領域の各々(但し名前でない)を保管する。
     */
    private TextArea[] regions;
    /**
     * 実装)上位16ビットに配列の容量、下位16ビットに格納数を保持する。
     */
    private int regionManage;

    public Collection<TextArea> values() {
        // The expression <<16>>>16 isolates the count. With capacity 5 and count 3 the field is
        // 327683, which yields 3.
        return (new $TextAreas(regionManage << 16 >>> 16));
    }

    public Set<String> keySet() {
        return (new $Names(regionManage << 16 >>> 16));
    }

    public TextArea get(Object name) {
        int[] names;
        int hashCode;
        int startAt;
        int serial;

        serial = regionManage << 16 >>> 16;
        if (0 < serial) {
            // Names match by hash code alone, so two names with equal hash codes address the same
            // entry. A null name throws NullPointerException once the map holds any entry.
            hashCode = name.hashCode();
            names = regionKeys;
            startAt = 0;
            do {
                if (hashCode == names[startAt]) {
                    return (regions[startAt]);
                }
            } while (serial > ++startAt);
        }
        return (null);
    }

    public boolean containsKey(Object name) {
        int[] names;
        int hashCode;
        int startAt;
        int serial;

        serial = regionManage << 16 >>> 16;
        if (0 < serial) {
            // This uses the same hash-only scan as get, so the result is true for any name whose
            // hash code matches a stored one.
            hashCode = name.hashCode();
            names = regionKeys;
            startAt = 0;
            do {
                if (hashCode == names[startAt]) {
                    return (true);
                }
            } while (serial > ++startAt);
        }
        return (false);
    }

    public String toString() {
        TextArea[] elements;
        TextArea elem;
        StringBuilder builder;
        int manage;

        manage = regionManage << 16 >>> 16;
        if (1 > manage) {
            return ("{}");
        } else {
            builder = (new StringBuilder(1 << 10)).append('{');
            elements = regions;
        }
        int startAt;

        startAt = 0;
        do {
            elem = elements[startAt];
            if (0 < startAt) {
                builder.append(',').append(' ');
            }

            // The key text is each area's unique() value followed by the area's own toString.
            builder.append(elem.unique()).append('=').append(elem);
        } while (manage > ++startAt);
        return (builder.append('}').toString());
    }

    public TextArea remove(Object name) {
        int[] names;
        TextArea[] areas;
        TextArea tRegion;
        int hashCode;
        int startAt;
        int serial;
        int moved;
        int from;
        int manage;

        manage = regionManage;
        serial = manage << 16 >>> 16;
        if (0 < serial) {
            hashCode = name.hashCode();
            names = regionKeys;
            startAt = 0;
            do {
                // The tail shifts down over the match. For example, removing index 1 of 4 copies
                // indices 2 and 3 to 1 and 2, then clears slot 3.
                if (hashCode == names[startAt]) {
                    areas = regions;
                    tRegion = areas[startAt];
                    serial--;
                    if (serial > startAt) {
                        from = startAt + 1;
                        moved = serial - startAt;
                        System.arraycopy(names, from, names, startAt, moved);
                        System.arraycopy(areas, from, areas, startAt, moved);
                    }
                    // Only the regions slot is cleared. The stale hash code left past the count is
                    // never read.
                    areas[serial] = null;
                    // The capacity bits are kept and only the count is rewritten.
                    this.regionManage = ((manage >>> 16) << 16) | serial;
                    return (tRegion);
                }
            } while (serial > ++startAt);
        }
        return (null);
    }

    public TextArea put(String name, TextArea area) {
        int[] names;
        int[] grownNames;
        int hashCode;
        int initialCap;
        int startAt;
        int serial;
        TextArea[] regions;
        TextArea[] grownRegions;
        TextArea replaced;
        int regionManage;
        int arrayCap;

        hashCode = name.hashCode();
        regionManage = this.regionManage;
        // The field is zero only before the first put. After every entry has been removed the
        // capacity bits remain, so a later put takes the else branch with a count of 0.
        if (0 == regionManage) {
            initialCap = 5;
            this.regionKeys = names = new int[initialCap];
            names[0] = hashCode;
            this.regions = regions = new TextArea[initialCap];
            regions[0] = area;
            // For example, (5 << 16) | 1 equals 327681, meaning capacity 5 and count 1.
            this.regionManage = (initialCap << 16) | 1;
            return (null);
        } else {
            serial = regionManage << 16 >>> 16;
            names = regionKeys;
            regions = this.regions;
            if (0 < serial) {
                startAt = 0;
                do {
                    if (hashCode == names[startAt]) {
                        // Replacement keeps the entry's position and its stored hash code, and
                        // returns the previous area.
                        replaced = regions[startAt];
                        regions[startAt] = area;
                        return (replaced);
                    }
                } while (serial > ++startAt);
            }
            arrayCap = regionManage >>> 16;
            // Capacity grows 5, 10, 20 and so on. The count and capacity must each stay within 16
            // bits, or they spill into each other.
            if (arrayCap == serial) {
                // 満杯なら容量を倍にする
                arrayCap = arrayCap << 1;
                grownNames = new int[arrayCap];
                System.arraycopy(names, 0, grownNames, 0, serial);
                names = grownNames;
                this.regionKeys = grownNames;
                grownRegions = new TextArea[arrayCap];
                System.arraycopy(regions, 0, grownRegions, 0, serial);
                regions = grownRegions;
                this.regions = grownRegions;
            }

            names[serial] = hashCode;
            regions[serial] = area;
            // The capacity, grown or unchanged, goes into the upper half and the count plus one
            // into the lower half.
            this.regionManage = (arrayCap << 16) | (serial + 1);
            return (null);
        }
    }

    /**
     * 実装)ノードの共通化をするための集約を敷衍する。<br>
     * iteratorManageは上位16ビットに要素数、下位16ビットに反復位置を保持する。
     */
    private abstract class $Nodes<E> extends AbstractList<E> implements Iterator<E> {

        protected int iteratorManage;

        protected $Nodes(int manage) {
            super();
            // The snapshot count moves to the upper half, and the position in the lower half
            // starts at 0.
            this.iteratorManage = manage << 16;
        }

        public final Iterator<E> iterator() {
            // Each call resets the position to 0 and returns this same view. Two iterations
            // running at once therefore share one cursor.
            this.iteratorManage = this.iteratorManage >>> 16 << 16;
            return (this);
        }

        public final boolean hasNext() {
            int manage;

            manage = this.iteratorManage;
            // More elements remain while the size in the upper half exceeds the position in the
            // lower half.
            return (manage >>> 16 > manage << 16 >>> 16);
        }

        public final int size() {
            return (this.iteratorManage >>> 16);
        }

        public final void remove() {
        }

        public final String toString() {
            return (Arrays.toString(toArray()));
        }
    }

    /**
     * 実装)TextAreaの反復を提供する。
     */
    private final class $TextAreas extends $Nodes<TextArea> {

        protected $TextAreas(int manage) {
            super(manage);
        }

        public TextArea next() {
            int manage, serial;

            manage = this.iteratorManage;
            serial = manage << 16 >>> 16;
            // The position advances without a bounds check, so only hasNext marks the end.
            this.iteratorManage = ((manage >>> 16) << 16) | (serial + 1);
            return (regions[serial]);
        }

        public Object[] toArray() {
            int serial;
            Object[] result;

            // The first size entries of the live regions array are copied into a new TextArea
            // array.
            result = new TextArea[serial = this.iteratorManage >>> 16];
            if (0 < serial) {
                System.arraycopy(regions, 0, result, 0, serial);
            }
            return (result);
        }

        public <T> T[] toArray(T[] array) {
            int serial;
            T[] result;

            result = array;
            if (0 < (serial = iteratorManage >>> 16)) {
                // A new array of the same component type is made only when the given one is too
                // short. Slots past size in a larger array are left as they were, and with size 0
                // the given array comes back unchanged.
                result = ((serial > array.length)
                        ? ((T[]) (Array.newInstance(array.getClass().getComponentType(), serial))) : (array));
                System.arraycopy(regions, 0, result, 0, serial);
            }
            return (result);
        }
    }

    /**
     * 実装)名前の反復を提供する。
     */
    private final class $Names extends $Nodes<String> implements Set<String> {

        protected $Names(int manage) {
            super(manage);
        }

        public String next() {
            int manage, serial;

            manage = iteratorManage;
            serial = manage << 16 >>> 16;
            iteratorManage = ((manage >>> 16) << 16) | (serial + 1);
            // The key returned is the area's unique() value, not the name used in put.
            return (regions[serial].unique());
        }

        public Object[] toArray() {
            int serial;
            Object[] result;
            TextArea[] map;

            result = new Object[serial = iteratorManage >>> 16];
            if (0 < serial) {
                map = regions;
                int startAt;

                startAt = 0;
                do {
                    result[startAt] = (map[startAt].unique());
                } while (serial > ++startAt);
            }
            return (result);
        }

        public <T> T[] toArray(T[] array) {
            int serial;
            T[] result;
            TextArea[] map;

            result = array;
            if (0 < (serial = iteratorManage >>> 16)) {
                result = ((serial > array.length)
                        ? ((T[]) (Array.newInstance(array.getClass().getComponentType(), serial))) : (array));
                map = regions;
                // The fill runs from the last index down to 0. With size 3 it writes 2, then 1,
                // then 0, and stops when the index reaches 0.
                serial--;
                int startAt;

                startAt = serial;
                do {
                    result[startAt] = ((T) (map[startAt].unique()));
                } while (0 < startAt--);
            }
            return (result);
        }
    }
}
//LinkedHashMap
