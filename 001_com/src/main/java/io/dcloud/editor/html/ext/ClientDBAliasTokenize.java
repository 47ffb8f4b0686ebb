/*
 * Splits alias text into tokens. Braces and commas become single-character tokens, and runs of
 * letters, digits and "-_$." become IDENTIFIER tokens. Whitespace and any other character are
 * skipped, and empty text gives an empty list.
 */
package io.dcloud.editor.html.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ClientDBAliasTokenize {
	public static final String LBRACE = "{";
	public static final String RBRACE = "}";
	public static final String COMMA = ",";
	public static final Map<String, String> KnownTokenTypes = new HashMap<>() {
		{
			put(LBRACE, "LBRACE");
			put(RBRACE, "RBRACE");
			put(COMMA, "COMMA");
		}
	};

	public static boolean isKey(char ch) {
		String chars = "-_$.";

		if (('a' <= ch && ch <= 'z') ||
				('A' <= ch && ch <= 'Z') ||
				('0' <= ch && ch <= '9') ||
				chars.contains(String.valueOf(ch))) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isWhiteSpace(char ch) {
		String pattern = "\\s";
		return Pattern.matches(pattern, String.valueOf(ch));
	}

	public static char next(String text, long offset) {
		offset++;
		return text.charAt((int) offset);
	}

	/**
	 * Reads key characters from offset onward and returns a token whose end is the offset of its
	 * last character.
	 */
	private static ClientDBAliasToken read(String text, long offset) {
		long start = offset;
		String value = "";
		char c = text.charAt((int) offset);
		while (isKey(c)) {
			value = value + c;
			if (offset == text.length() - 1) {
				offset++;
				break;
			}
			c = next(text, offset);
			offset++;
		}
		return new ClientDBAliasToken("IDENTIFIER", value, start, offset - 1);
	}

	public static ArrayList<ClientDBAliasToken> tokenize(String text) {
		ArrayList<ClientDBAliasToken> tokens = new ArrayList<>();
		long tokensSize = text.length();
		long offset = -1;
		// The cursor marks the last consumed character. For "ab,c" this yields IDENTIFIER "ab" at
		// 0..1, then COMMA with start 2 and end 3, then IDENTIFIER "c" at 3..3. The loop ends once
		// the last character is consumed.
		while ((offset < tokensSize) && (offset != tokensSize - 1)) {
			char c = next(text, offset); // 下一个值
			offset++;
			while (isWhiteSpace(c) && offset < tokensSize - 1) { // 空格略过
				c = next(text, offset);
				offset++;
			}
			long start = offset;
			String value = String.valueOf(c);

			// LBRACE '{',
			// RBRACE '}',
			// COMMA  ','
			if (KnownTokenTypes.containsKey(value)) {
				tokens.add(new ClientDBAliasToken(KnownTokenTypes.get(value), value, start, start + 1));
				continue;
			}

			if (!isKey(c)) {
				continue;
			}

			// 标识
			ClientDBAliasToken token = read(text, offset);
			tokens.add(token);
			offset = token.m_end;
		}

		return tokens;
	}
}
