package io.dcloud.parsing;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the parser registered for a content-type id.
 */
public class ParserPoolFactory {

	private static final Map<String, String> PARSERS = new HashMap<String, String>();
	static {
		PARSERS.put("com.aptana.contenttype.js", "io.dcloud.editor.js.parsing.JSParser"); //$NON-NLS-1$ //$NON-NLS-2$
		PARSERS.put("com.aptana.contenttype.html", "io.dcloud.editor.html.parsing.HTMLParser"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static ParseResult parse(String contentTypeId, String source) throws Exception {
		return parse(contentTypeId, new ParseState(source));
	}

	public static ParseResult parse(String contentTypeId, String source, int startingOffset) throws Exception {
		return parse(contentTypeId, new ParseState(source, startingOffset));
	}

	/** Parses with a new parser for the id; an unknown id gives null. */
	public static ParseResult parse(String contentTypeId, IParseState state) throws Exception {
		String name = PARSERS.get(contentTypeId);
		if (name == null) {
			return null;
		}
		return ((IParser) Class.forName(name).getDeclaredConstructor().newInstance()).parse(state);
	}
}
