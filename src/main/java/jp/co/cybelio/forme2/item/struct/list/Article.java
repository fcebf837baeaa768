package jp.co.cybelio.forme2.item.struct.list;

/**
 *<span style="color:red;"><b>未使用！</b>
 * 文章構造シルエット<br>
 * </span><br>
 * <br>
 * 文章（プロポーショナルと見なして良いくらいに長い原稿・本文）
 * のプロパティシルエット配下の配下の一部にあたる扱い <br>
 * {@link Catalog catalog}と同じ位に巨大な構造<br>
 */
public final class Article {
}
