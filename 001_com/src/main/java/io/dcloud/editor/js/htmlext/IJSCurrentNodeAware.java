/*
 * Receives the current JavaScript parse node through a single setter.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.js.parsing.ast.JSNode;

public interface IJSCurrentNodeAware {

	void setCurrentNode(JSNode currentNode);
}
