package jp.co.cybelio.forme2.unit.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public interface FormeInvocationHandler {

	public abstract Object callUp( InvocationHandler h, Class c, Object p, Method m, Object[] a ) throws Throwable;

}
