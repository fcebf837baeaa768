/*
 * Package-private contract returning allocated declarations as a raw Set, possibly throwing.
 */
package jp.co.cybelio.forme2.control;

import java.util.Set;

interface ODFUserFieldDeclsReference {
	Set allocatedDecl() throws Exception;
}
