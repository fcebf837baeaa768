/*
 * Holds the per-document settings and builds text areas and paragraphs for that document. The
 * writing direction, the default paragraph properties and the default text properties are each
 * created on first need and then cached, so later paragraphs share the same instances. Text areas
 * go into a region map that the caller supplies through setRegionalMap, normally one made by
 * newRegionalMap. textLayers supplies a proxy List of format names, which getDefault turns into
 * the default text property map. The char-type mode byte decides whether the half-width judicator
 * is forwarded to TextUtility.
 */
package jp.co.cybelio.forme2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme.odfstyle4.TextFormat;
import jp.co.cybelio.forme.util.text.TextUtility;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.function.text.CharForwardDirection;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.item.struct.Paragraph;
import jp.co.cybelio.forme2.item.text.Text;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectOperator;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;

/**
 * ライブラリのドキュメントに関しての統合ポイント的機能を持った上で、別のFormeソースコードとの互換性が定義されたクラス。
 * 
 */
public final class Kernel implements KernelSilhouette {

    /**
     * 文字送り方向を実装する。
     */
    private CharForwardDirection writingMode;
    /**
     * 既定の文字列特性マップを構築する。
     */
    private Map textProperties;
    /**
     * 既定の段落特性マップを構築する。
     */
    private Map paragraphProperties;
    /**
     * 領域マップを構築する。
     */
    private Map<String, TextArea> regionMap;
    /**
     * プロパティ名を解決する手段(歪曲リスト)。
     */
    private transient List tLayers;
    /**
     * 文字種の判定モード。<br>
     * 1または2で半角・全角の判定を設定し、2以上でコードポイント単位の判定になる。
     */
    private byte doSurrogate;

    /**
     * 判定モードが1または2の場合に限り、jp.co.cybelio.forme.util.text.TextUtilityの
     * setHalfCharJudicatorメソッドを呼び出す。
     */
    public void setHalfCharJudicator(Object[] judicator) {
        // Only modes 1 and 2 forward the judicator, with true for 2 and false for 1. Mode 0,
        // negative modes and modes 3 and up leave TextUtility untouched.
        if (0 < doSurrogate && 3 > doSurrogate) {
            TextUtility.setHalfCharJudicator(judicator, (1 < doSurrogate));
        }
    }

    /**
     * charTypeの代入
     * 
     */
    public void setCharTypeMode(int sw) {
        // The byte cast keeps the low 8 bits, so 258 becomes 2 and 255 becomes -1.
        doSurrogate = (byte) sw;
    }

    public boolean isCharTypeCodePoint() {
        // This is true for any mode from 2 up to 127, including modes that setHalfCharJudicator
        // ignores.
        return (2 <= doSurrogate);
    }

    public Map textProperty() {
        // The map is built once from the textLayers list and reused on later calls.
        if (null == textProperties) {
            textProperties = getDefault(textLayers());
        }
        return this.textProperties;
    }

    public Map paragraphProperty() {
        // This stays null until newResource2Paragraphs has run once.
        return this.paragraphProperties;
    }

    /**
     * 領域マップを取得する。
     * 
     * @return 領域マップ
     */
    public Map<String, TextArea> regionalMap() {
        return regionMap;
    }

    /**
     * 領域マップをセットする。
     * 
     * @param newmap
     *            領域名をキーとする領域マップ
     */
    public void setRegionalMap(Map<String, TextArea> newmap) {
        regionMap = newmap;
    }

    /**
     * インスタンスを生成する。
     * 
     * @return インスタンス
     */
    public static Kernel newInstance() {
        return (new Kernel());
    }

    /**
     * 新しい領域マップの型のインスタンスを生成する。<br>
     * Mapのインタフェースとして返却される。
     */
    public static Map<String, TextArea> newRegionalMap() {
        // The name resolves to this package's own LinkedHashMap, because java.util.LinkedHashMap
        // is not imported.
        return (new LinkedHashMap());
    }

    public TextArea makeTextArea(String name) {
        TextArea textArea;

        // setRegionalMap must have supplied a map first, or put throws NullPointerException. An
        // existing entry under the same key is replaced.
        textArea = new TextArea(this, name);
        // Passing a null resource seeds the new area with one empty paragraph built from the
        // area's own text properties.
        textArea.addparagraph(newResource2Paragraphs(null, textArea.textProperty()));
        regionMap.put(name, textArea);
        return (textArea);
    }

    /**
     * 制作時の段落構築をを模擬します。<br>
     * 戻り値はインターフェースなので、中身の詳細は望めないものとする。
     */
    public ParagraphSilhouette newResource2Paragraphs(CharSequence resource, Map fromTextProperty) {
        Map properties;
        Map localProperties;
        Paragraph paragraph;
        CharForwardDirection direction;
        TextEffectLibrary2 library;

        // Both values are created on the first call and cached. Every paragraph therefore shares
        // one direction object and one paragraph property map.
        direction = (null == writingMode) ? (writingMode = CharForwardDirection.newInstance()) : (writingMode);
        properties = (null == paragraphProperties) ? (paragraphProperties = new ParagraphEffectLibrary2()
                .defaultFunctions()) : (paragraphProperties);
        library = new TextEffectLibrary2();
        // The caller's text property map is converted to a local map through the Default operator.
        // The paragraph and its Text then both receive that same map.
        localProperties = ((TextEffectOperator.Default) (library.pack(TextEffectOperator.Default.class, library)))
                .toLocal(fromTextProperty);
        // A null resource becomes empty text, and any other resource, even an empty one, is
        // wrapped as it is.
        if (null == resource) {
            // 空の段落を生成する
            paragraph = new Paragraph(properties, direction);
            paragraph.setTextProperty(localProperties);
            paragraph.setText(new Text(localProperties, ""));
        } else if (0 < resource.length()) {
            paragraph = new Paragraph(properties, direction);
            paragraph.setTextProperty(localProperties);
            paragraph.setText(new Text(localProperties, resource));
        } else {
            paragraph = new Paragraph(properties, direction);
            paragraph.setTextProperty(localProperties);
            paragraph.setText(new Text(localProperties, resource));
        }
        return (paragraph);
    }

    public WritingModeVerifier referCastDirection() {
        // This returns null until newResource2Paragraphs has created the direction.
        return (writingMode);
    }

    /**
     * ライブラリに於ける文字列特性の構成を模擬した実装です。<br>
     * 利用者は本プロパティをListのインタフェースとして、その本質的な挙動を省みずに利用可能です。<br>
     * get と size 以外の操作はサポートしません。
     */
    public List textLayers() {
        InvocationHandler handler;
        Class[] types;

        // The proxy is built once. Because the field is transient it is not serialized, and this
        // null check rebuilds it.
        if (null == tLayers) {
            types = new Class[1];
            types[0] = List.class;
            handler = new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String name;

                    name = method.getName();
                    if (true == name.equals("get")) {
                        try {
                            // An IndexOutOfBoundsException from TextFormat is rethrown as
                            // ArrayIndexOutOfBoundsException carrying the requested index.
                            return (TextFormat.getFormatName(((Integer) args[0]).intValue()));
                        } catch (IndexOutOfBoundsException e) {
                            throw new ArrayIndexOutOfBoundsException(((Integer) args[0]).intValue());
                        }
                    } else if (true == name.equals("size")) {
                        // The size is fixed at 7 and is not read from TextFormat.
                        return (7);
                    } else {
                        // Proxy also routes equals, hashCode and toString through invoke, so these
                        // and iterator throw too, and a for-each loop over this list fails.
                        throw new UnsupportedOperationException(name);
                    }
                }
            };
            tLayers = (List) Proxy.newProxyInstance(getClass().getClassLoader(), types, handler);
        }
        return (tLayers);
    }

    /**
     * 指定された文字列特性の一覧から既定の文字列特性マップを取得する。
     */
    private Map getDefault(List properties) {
        TextEffectLibrary2 library;

        library = new TextEffectLibrary2();
        // The layer list is handed to the Default operator's getDefault, which produces the map
        // that textProperty caches.
        return (((TextEffectOperator.Default) (library.pack(TextEffectOperator.Default.class, library)))
                .getDefault(properties));
    }
}
