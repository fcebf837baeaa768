/*
 * Declares a one-method callback, destroy, taking no arguments and returning nothing.
 */
package jp.co.cybelio.forme.unit;

public interface Destructor
{
	void destroy();
}
