/*
 * Contract for handlers that declare the call patterns they match and process a matching
 * invocation within a scope, returning a boolean.
 */
package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.parsing.ast.JSInvokeNode;

import java.util.List;

public interface IInvocationProcessor {

    List<String> getInvocationPatterns();

    boolean processInvocation(JSScope sourceScope,JSInvokeNode invocation);

}
