/*
 * Package-private interface that maps int keys to Thread references through a lookup and a
 * store-and-return method.
 */
package jp.co.cybelio.forme.util.text;

import java.lang.ref.Reference;

interface HalfTypeJudgicatorAccessor
{

	Reference<Thread> getHalfTypeJudgicator(int hash);

	Reference<Thread> putAndGet(int key, Thread referent);

}
