/*
 * Declares one callback taking an invocation handler, a class, the proxy, method and arguments.
 */
package jp.co.cybelio.forme2.unit.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public interface FormeInvocationHandler {

	public abstract Object callUp( InvocationHandler handler, Class cls, Object proxy, Method method, Object[] args ) throws Throwable;

}
