package com.prirovio.language.html;

import com.prirovio.language.CommonDocumentProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Partitions an HTML document: start tags "__html_tag" (the start tag of a style or script element
 * "__html_style" / "__html_script"), end tags "__html_tag_close", comments "__html_comment",
 * "{{ }}" runs "__html_template", script bodies "__js_default" and style bodies "__css_default";
 * text stays in the default partition.
 */
public class HTMLDocumentProvider extends CommonDocumentProvider {
	public static final String[] TYPES = { "__html_tag", "__html_tag_close", "__html_style", "__html_script",
			"__html_comment", "__html_template", "__js_default", "__css_default" };

	@Override
	public void connect(IDocument document) {
		connect(document, new Scanner(), TYPES);
	}

	/** Splits the text into the partitions above. */
	static class Scanner extends PartitionScanner {
		private String rawTag;

		@Override
		public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
			super.setPartialRange(document, offset, length, contentType, partitionOffset);
			rawTag = contentType == null ? null : contentType.startsWith("__js_") ? "script" : contentType.startsWith("__css_") ? "style" : null;
		}

		@Override
		public IToken nextToken() {
			tokenOffset = pos;
			if (pos >= end) {
				return Token.EOF;
			}
			if (rawTag != null) {
				String type = "script".equals(rawTag) ? "__js_default" : "__css_default";
				int close = indexOfEndTag(rawTag, pos);
				rawTag = null;
				pos = close < 0 || close > end ? end : close;
				if (pos > tokenOffset) {
					return new Token(type);
				}
				return nextToken();
			}
			if (text.startsWith("<!--", pos)) {
				return jump(text.indexOf("-->", pos + 4), 3, "__html_comment");
			}
			if (text.startsWith("{{", pos)) {
				int close = text.indexOf("}}", pos + 2);
				if (close >= 0) {
					return jump(close, 2, "__html_template");
				}
			}
			if (text.startsWith("</", pos)) {
				return jump(tagEnd(pos), 1, "__html_tag_close");
			}
			if (pos + 1 < end && text.charAt(pos) == '<' && (Character.isLetter(text.charAt(pos + 1)) || text.charAt(pos + 1) == '!')) {
				String name = tagName(pos + 1).toLowerCase();
				int close = tagEnd(pos);
				boolean raw = ("script".equals(name) || "style".equals(name)) && close >= 0 && text.charAt(close - 1) != '/';
				IToken token = jump(close, 1, raw ? "__html_" + name : "__html_tag");
				rawTag = raw ? name : null;
				return token;
			}
			while (pos < end && text.charAt(pos) != '<' && !text.startsWith("{{", pos)) {
				pos++;
			}
			if (pos == tokenOffset) {
				pos++;
			}
			return Token.UNDEFINED;
		}

		/** Offset of the first "</tag" at or after from, in any letter case, or -1. */
		private int indexOfEndTag(String tag, int from) {
			for (int i = text.indexOf("</", from); i >= 0; i = text.indexOf("</", i + 2)) {
				if (text.regionMatches(true, i + 2, tag, 0, tag.length())) {
					return i;
				}
			}
			return -1;
		}

		private IToken jump(int found, int tail, String type) {
			pos = found < 0 ? end : Math.min(end, found + tail);
			return new Token(type);
		}

		private String tagName(int from) {
			int i = from;
			while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>' && text.charAt(i) != '/') {
				i++;
			}
			return text.substring(from, i);
		}

		/** Offset of the '>' closing the tag at the offset, skipping quoted values, or -1. */
		private int tagEnd(int from) {
			char quote = 0;
			for (int i = from + 1; i < end; i++) {
				char c = text.charAt(i);
				if (quote != 0) {
					quote = c == quote ? 0 : quote;
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '>') {
					return i;
				} else if (c == '<') {
					return i - 1;
				}
			}
			return -1;
		}
	}
}
