package io.dcloud.editor.common.internal.commands;

import com.prirovio.language.CommentResult;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;

/**
 * Toggles the comment of the selected lines in the comment syntax of the language at the offset:
 * "//" lines for script, "/* *&#47;" or "&lt;!-- --&gt;" around the lines for CSS and markup.
 */
public class CommentActionKeyCommandHandler {

	/**
	 * Comments or uncomments the whole lines the selection touches and returns the one edit to
	 * apply, or null when the document cannot be read.
	 */
	public CommentResult execute(IDocument document, ITextSelection selection, int startingOffset, String scope) {
		try {
			int selStart = selection.getOffset();
			int selEnd = selStart + Math.max(0, selection.getLength());
			IRegion first = document.getLineInformationOfOffset(selStart);
			IRegion last = document.getLineInformationOfOffset(selEnd);
			if (selEnd > selStart && selEnd == last.getOffset()) {
				last = document.getLineInformationOfOffset(selEnd - 1);
			}
			int start = first.getOffset();
			int end = last.getOffset() + last.getLength();
			String text = document.get(start, end - start);
			String[] syntax = getSyntax(document.getContentType(startingOffset), scope);
			String result = syntax.length == 1 ? toggleLines(text, syntax[0]) : toggleBlock(text, syntax[0], syntax[1]);
			CommentResult cr = new CommentResult();
			cr.startOffset = start;
			cr.replaceLength = end - start;
			cr.replaceContent = result;
			cr.selectionOffset = Math.max(start, Math.min(start + result.length(), selStart + result.length() - text.length()));
			return cr;
		} catch (BadLocationException e) {
			return null;
		}
	}

	private static String[] getSyntax(String contentType, String scope) {
		if (contentType.startsWith("__js_")) {
			return new String[] { "//" };
		}
		if (contentType.startsWith("__css_")) {
			return new String[] { "/*", "*/" };
		}
		if (scope == null || contentType.startsWith("__html_") || scope.startsWith("text.html") || scope.endsWith(".html")
				|| "source.nml".equals(scope) || "source.php".equals(scope) || "source.asp".equals(scope)) {
			return new String[] { "<!--", "-->" };
		}
		if ("source.css".equals(scope) || "source.nss".equals(scope)) {
			return new String[] { "/*", "*/" };
		}
		return new String[] { "//" };
	}

	/** Removes the prefix from every line when all non-blank lines have it, else adds it. */
	private static String toggleLines(String text, String prefix) {
		String[] lines = text.split("\n", -1);
		boolean commented = true;
		for (String line : lines) {
			if (!line.trim().isEmpty() && !line.trim().startsWith(prefix)) {
				commented = false;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int indent = line.length() - line.replaceAll("^\\s+", "").length();
			if (!line.trim().isEmpty()) {
				line = commented ? line.substring(0, indent) + line.substring(indent + prefix.length())
						: line.substring(0, indent) + prefix + line.substring(indent);
			}
			sb.append(i > 0 ? "\n" : "").append(line);
		}
		return sb.toString();
	}

	/** Removes the open and close around the trimmed text when present, else wraps it. */
	private static String toggleBlock(String text, String open, String close) {
		String body = text.trim();
		if (body.isEmpty()) {
			return text;
		}
		int s = text.indexOf(body);
		String head = text.substring(0, s);
		String tail = text.substring(s + body.length());
		if (body.startsWith(open) && body.endsWith(close) && body.length() >= open.length() + close.length()) {
			body = body.substring(open.length(), body.length() - close.length());
			if (body.startsWith(" ")) {
				body = body.substring(1);
			}
			if (body.endsWith(" ")) {
				body = body.substring(0, body.length() - 1);
			}
			return head + body + tail;
		}
		return head + open + " " + body + " " + close + tail;
	}
}
