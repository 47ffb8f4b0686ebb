package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A scope: the symbols declared in a range of the source, with nested scopes for functions.
 */
public class JSScope {

	private final JSPropertyCollection fObject = new JSPropertyCollection();
	private final List<JSScope> fChildren = new ArrayList<JSScope>();
	private final Map<String, Collection<PropertyElement>> fCache = new HashMap<String, Collection<PropertyElement>>();
	private JSScope fParent;
	private IRange fRange;

	/** Adds value to the symbol name of this scope, creating the symbol. */
	public void addSymbol(String name, JSNode value) {
		JSPropertyCollection symbol = fObject.getProperty(name);
		if (symbol == null) {
			symbol = new JSPropertyCollection();
			symbol.setName(name);
			fObject.setProperty(name, symbol);
		}
		symbol.addValue(value);
	}

	/** The symbol declared in this scope, or null. */
	public JSPropertyCollection getLocalSymbol(String name) {
		return fObject.getProperty(name);
	}

	/** The symbol from this scope or the nearest enclosing one that declares it, or null. */
	public JSPropertyCollection getSymbol(String name) {
		for (JSScope scope = this; scope != null; scope = scope.fParent) {
			if (scope.hasLocalSymbol(name)) {
				return scope.getLocalSymbol(name);
			}
		}
		return null;
	}

	public boolean hasLocalSymbol(String name) {
		return fObject.hasProperty(name);
	}

	public boolean hasSymbol(String name) {
		return getSymbol(name) != null;
	}

	/** Names declared in this scope, in source order. */
	public List<String> getLocalSymbolNames() {
		return fObject.getPropertyNames();
	}

	/** Names visible here: this scope's first, then those of the enclosing scopes. */
	public List<String> getSymbolNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (JSScope scope = this; scope != null; scope = scope.fParent) {
			names.addAll(scope.getLocalSymbolNames());
		}
		return new ArrayList<String>(names);
	}

	/** The symbols of this scope as the properties of one collection. */
	public JSPropertyCollection getObject() {
		return fObject;
	}

	public JSScope getParentScope() {
		return fParent;
	}

	public void addScope(JSScope scope) {
		scope.fParent = this;
		fChildren.add(scope);
	}

	public void setRange(IRange range) {
		fRange = range;
	}

	/** The innermost scope, from this one down, whose range contains offset; this scope otherwise. */
	public JSScope getScopeAtOffset(int offset) {
		for (JSScope child : fChildren) {
			if (child.fRange != null && child.fRange.contains(offset)) {
				return child.getScopeAtOffset(offset);
			}
		}
		return this;
	}

	public void addCachedProperty(String name, Collection<PropertyElement> properties) {
		fCache.put(name, properties);
	}

	public Collection<PropertyElement> getCachedProperty(String name) {
		return fCache.get(name);
	}

	/** Clears the visited marks of all symbols and properties of this scope and the nested scopes. */
	public void reset() {
		clearVisited(fObject, new HashSet<JSPropertyCollection>());
		for (JSScope child : fChildren) {
			child.reset();
		}
	}

	private static void clearVisited(JSPropertyCollection collection, Set<JSPropertyCollection> done) {
		collection.setVisited(false);
		if (done.add(collection)) {
			for (String name : collection.getPropertyNames()) {
				clearVisited(collection.getProperty(name), done);
			}
		}
	}
}
