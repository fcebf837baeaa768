/*
 * Wraps one name that is set once in the constructor and read back through getName.
 */
package jp.co.cybelio.formeHandler.svf.impo;

/**
 * コマンドタグ解釈用のタグ通知を扱うクラスです。
 */
class ProxyTagNotifier {

    protected final String name;

    protected ProxyTagNotifier(String name) {
        this.name = name;
    }

    protected String getName() {
        return name;
    }
}
