/*
 * Declares one interface whose single method accepts any Object.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public interface OodlesValue {
    /**
     * The throws clause marks ClassCastException as a possible outcome for unsuitable arguments.
     */
    public void copy(Object anOther) throws ClassCastException;
}
