package io.dcloud.editor.html.parsing.ast;

import io.dcloud.parsing.ast.INameNode;
import io.dcloud.parsing.ast.IParseNodeAttribute;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * An element: the tag name and attributes as written, ranging from its '<' to the end of its end
 * tag (or of its start tag or last child when it has none).
 */
public class HTMLElementNode extends HTMLNode {

	private final String fName;
	private final IRange fNameRange;
	private final List<IParseNodeAttribute> fAttributes = new ArrayList<IParseNodeAttribute>();

	public HTMLElementNode(String name, int nameStart) {
		this((short) 2, name, nameStart);
	}

	protected HTMLElementNode(short type, String name, int nameStart) {
		super(type, null);
		fName = name;
		fNameRange = new Range(nameStart, nameStart + name.length() - 1);
	}

	/** Adds an attribute; valueRange starts at the opening quote of a quoted value. */
	public void addAttribute(final String name, final String value, final IRange valueRange) {
		fAttributes.add(new IParseNodeAttribute() {
			public String getName() {
				return name;
			}

			public String getValue() {
				return value;
			}

			public IRange getValueRange() {
				return valueRange;
			}
		});
	}

	/** The tag name as written. */
	public String getName() {
		return fName;
	}

	/** The tag name as written, as getName(). */
	public String getElementName() {
		return fName;
	}

	/** The first attribute of that name, or null. */
	public IParseNodeAttribute getAttribute(String name) {
		for (IParseNodeAttribute attr : fAttributes) {
			if (attr.getName().equalsIgnoreCase(name)) {
				return attr;
			}
		}
		return null;
	}

	/** The unquoted value, "" for an attribute without value, null when absent. */
	public String getAttributeValue(String name) {
		IParseNodeAttribute attr = getAttribute(name);
		return attr == null ? null : attr.getValue();
	}

	@Override
	public IParseNodeAttribute[] getAttributes() {
		return fAttributes.toArray(new IParseNodeAttribute[fAttributes.size()]);
	}

	/** The id attribute's value, or null. */
	public String getID() {
		return getAttributeValue("id"); //$NON-NLS-1$
	}

	/** The raw class attribute's value, or null. */
	public String getCSSClass() {
		return getAttributeValue("class"); //$NON-NLS-1$
	}

	/** The tag name and its range. */
	@Override
	public INameNode getNameNode() {
		return new INameNode() {
			public String getName() {
				return fName;
			}

			public IRange getNameRange() {
				return fNameRange;
			}
		};
	}
}
