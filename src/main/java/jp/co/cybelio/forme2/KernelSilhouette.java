package jp.co.cybelio.forme2;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.unit.item.core.DocumentAccelerator;
import jp.co.cybelio.forme2.unit.item.core.DocumentConcept;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;

/**
 * Forme2に対する製品内部に限った(但し拡張可能性を残したもの)提供機能を宣言するインターフェースです。
 * 
 */
public interface KernelSilhouette extends DocumentAccelerator, DocumentConcept {

    /**
     * 領域マップを取得する。
     * 
     * @return 領域マップ
     */
    public Map<String, TextArea> regionalMap();

    /**
     * 制作時の段落構築を模擬します。<br>
     * 戻り値はインターフェースなので、中身の詳細は望めないものとする。
     */
    public ParagraphSilhouette newResource2Paragraphs(CharSequence resource, Map fromTextProperty);

    /**
     * ライブラリに於ける文字列特性の構成を模擬した実装です。<br>
     * 利用者は本プロパティをListのインタフェースとして、その本質的な挙動を省みずに 利用可能です。
     */
    public List textLayers();
}
//KernelSilhouette
