/*
 * Reads a TypeScript declaration file with regular expressions rather than a parser. Classes and
 * interfaces become types whose members come from their brace-balanced bodies. Exported or
 * declared functions and variables become members of a type named after the file's folder plus
 * ".exports", e.g. "foo.exports" for a file in folder foo. The resulting list replaces the file's
 * earlier types in the index.
 */
package io.dcloud.editor.js.contentassist.index;

import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.build.BuildContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Indexes a TypeScript declaration file line by line: exported or declared functions and
 * variables become members of "&lt;module&gt;.exports" (the module being the folder of the file),
 * classes and interfaces become types with their members.
 */
public class DtsFileIndexingParticipant implements IFileStoreIndexingParticipant {
	/**
	 * Groups are 1 export, 2 declare, 3 keyword, 4 name and 5 the rest of the line. For example,
	 * "export declare function f(a: string): void;" gives kind function, name f and rest "(a:
	 * string): void;".
	 */
	private static final Pattern DECLARATION = Pattern.compile(
			"^\\s*(export\\s+)?(declare\\s+)?(?:default\\s+)?(function|const|let|var|class|interface)\\s+(\\w+)([^\\n]*)", Pattern.MULTILINE);
	/**
	 * Groups are 1 the name, 2 the parenthesized parameters of a method, 3 their text and 4 the
	 * type up to ";" or the line end. For example, "get(key: string): number;" gives get, "key:
	 * string" and "number".
	 */
	private static final Pattern MEMBER = Pattern.compile("^\\s*(?:readonly\\s+|static\\s+)*(\\w+)\\??\\s*(\\(([^)]*)\\))?\\s*:\\s*([^;\\n]+)", Pattern.MULTILINE);
	private static final Pattern SIGNATURE = Pattern.compile("\\(([^)]*)\\)\\s*:\\s*([^;{\\n]+)");

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) {
		String text = context.getContents();
		String location = context.getDocument().getURI().toString();
		List<TypeElement> types = new ArrayList<>();
		TypeElement exports = new TypeElement();
		exports.setName(new File(context.getDocument().getURI()).getParentFile().getName() + ".exports");
		types.add(exports);
		Matcher m = DECLARATION.matcher(text);
		while (m.find()) {
			String kind = m.group(3);
			if ("class".equals(kind) || "interface".equals(kind)) {
				TypeElement type = new TypeElement();
				type.setName(m.group(4));
				// The body starts at the first brace after the name, which may lie on a later
				// line. end() then finds the brace that closes it.
				int start = text.indexOf('{', m.start(5));
				if (start >= 0) {
					Matcher member = MEMBER.matcher(text.substring(start + 1, end(text, start)));
					while (member.find()) {
						type.addProperty(element(member.group(1), member.group(2) != null ? member.group(3) : null, member.group(4)));
					}
				}
				types.add(type);
			} else if (m.group(1) != null || m.group(2) != null) {
				Matcher sig = SIGNATURE.matcher(m.group(5));
				// For "declare const x: number;" the rest becomes "number;", and the semicolon is
				// stripped below.
				String rest = m.group(5).replaceFirst("^\\s*:\\s*", "");
				exports.addProperty("function".equals(kind) && sig.find() ? element(m.group(4), sig.group(1), sig.group(2))
						: element(m.group(4), null, rest.replace(";", "")));
			}
		}
		JSIndexCacher.getInstance().setIndexCache(index, location, types);
	}

	/**
	 * A function element when params is not null, else a property of the type.
	 */
	private static PropertyElement element(String name, String params, String type) {
		PropertyElement element;
		if (params != null) {
			FunctionElement f = new FunctionElement();
			// An empty list "()" splits into a single blank part, which the check below skips.
			for (String param : params.split(",")) {
				String[] parts = param.split(":", 2);
				if (!parts[0].trim().isEmpty()) {
					ParameterElement p = new ParameterElement();
					// The optional marker is dropped, so "b?: number" gives b typed Number.
					p.setName(parts[0].replace("?", "").trim());
					if (parts.length > 1) {
						p.addType(map(parts[1]));
					}
					f.addParameter(p);
				}
			}
			// A void return adds no return type.
			if (!map(type).equals("void")) {
				f.addReturnType(map(type));
			}
			element = f;
		} else {
			element = new PropertyElement();
			element.addType(map(type));
		}
		element.setName(name);
		return element;
	}

	/**
	 * TypeScript's primitive type names as JavaScript type names.
	 */
	private static String map(String type) {
		// Only exact primitive names are mapped; "string[]" or unions stay as written.
		type = type.trim();
		switch (type) {
		case "string":
			return "String";
		case "number":
			return "Number";
		case "boolean":
			return "Boolean";
		case "any":
			return "Object";
		default:
			return type;
		}
	}

	/**
	 * The offset of the brace closing the one at start.
	 */
	private static int end(String text, int start) {
		// Depth is counted from the opening brace, so nested object types do not end the body
		// early. With no match, the body runs to the end of the text.
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i;
			}
		}
		return text.length();
	}
}
