/*
 * Package-private contract returning relations as a raw List, possibly throwing.
 */
package jp.co.cybelio.forme2.control;

import java.util.List;

interface ODFRelatedTextReference {
	List relations() throws Exception;
}
