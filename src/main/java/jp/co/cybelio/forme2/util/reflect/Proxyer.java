package jp.co.cybelio.forme2.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.co.cybelio.forme2.unit.util.reflect.FormeInvocationHandler;

/**
 * プロキシを生成するクラス.
 * @deprecated not use.
 */
@Deprecated
public class Proxyer {

	/**
	 * オブジェクトハンドラを定義
	 * @param faces 対象クラスのインタフェース
	 * @param handle オブジェクトハンドラ
	 * @return プロキシーオブジェクト
	 */
	protected Object newProxyHandle(Class[] faces, InvocationHandler handle) {
		// The proxy is defined in this class's loader, so every interface in faces must be visible
		// from it, or Proxy throws IllegalArgumentException.
		return Proxy.newProxyInstance(this.getClass().getClassLoader(), faces,
				handle);
	}

	/**
	 * オブジェクトハンドラを定義
	 * @param interfase 対象クラスのインタフェース
	 * @param handle オブジェクトハンドラ
	 * @return プロキシーオブジェクト
	 */
	protected Object newProxyHandle(Class interfase, InvocationHandler handle) {
		return newProxyHandle(new Class[] { interfase }, handle);
	}

	/**
	 * 呼び出しを受け口へ委譲するプロキシーを生成する.
	 * @param faces 対象クラスのインタフェース
	 * @param handle 受け口
	 * @return プロキシー
	 */
	public Object pack(final Class[] faces,
			final FormeInvocationHandler handle) {
		return newProxyHandle(faces, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args)
					throws Throwable {
				try {
					// The adapter itself and null are passed along with the call, and each pack
					// call creates a new adapter.
					return handle.callUp(this, null, proxy, method, args);
				} catch (OutOfMemoryError err) {
					// Memory or stack exhaustion inside the handler reaches the proxy's caller as
					// UnsupportedOperationException, with the error kept as the cause. Other
					// throwables are not rewrapped here.
					throw new UnsupportedOperationException(
							"not implements!!!!", err);
				} catch (StackOverflowError err) {
					throw new UnsupportedOperationException(
							"not implements????", err);
				}
			}
		});
	}

	/**
	 * 呼び出しを受け口へ委譲するプロキシーを生成する.
	 * @param face 対象クラスのインタフェース
	 * @param handler 受け口
	 * @return プロキシー
	 */
	public Object pack(final Class face, final FormeInvocationHandler handler) {
		return pack(new Class[] { face }, handler);
	}

	/**
	 * プロキシーからハンドラを取得する.
	 * @param proxy プロキシー
	 * @return ハンドラ
	 */
	public Object unpack(Object proxy) {
		// For proxies made by pack this returns the anonymous adapter, not the
		// FormeInvocationHandler. A non-proxy argument makes Proxy throw IllegalArgumentException.
		return Proxy.getInvocationHandler(proxy);
	}
}
