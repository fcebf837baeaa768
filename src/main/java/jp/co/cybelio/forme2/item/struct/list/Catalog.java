package jp.co.cybelio.forme2.item.struct.list;

/**
 *<span style="color:red;"><b>未使用！</b>
 *（内部的な動作落ちがあるものの）巨大空間への書字展開に耐えられる程の<br>
 * 規格に追従・対応・準拠・適応している文章を収めるための構造<br>
 * </span><br>
 * 「図鑑」「電話帳」のようなものを分散軸に転化する規格<br>
 */
public final class Catalog {
}
