package jp.co.cybelio.forme2.item.struct.list;

/**
 * 表紙・裏表紙　及びタイトルページ様な、配下の複数{@link Catalog}を束ねる構造<br>
 */
public final class MasterLabel {
}
