/*
 * Resolves go-to-definition by sending the whole document text, its scope and URI, and the
 * cursor's line and character to the node language service's textDocument/typeDefinition request.
 * The cursor offset is turned into a line and character through a JFace Document. The reply's
 * start and end line/character pairs are turned back into offsets. When the reply's URI differs
 * from the open document, that text is read from disk first. The call blocks on the reply before
 * any parsing.
 */
package com.prirovio.language.css;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.language.Definition;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.ResponseMessageFuture;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

/**
 * 
 * 通过语言服务的 textDocument/typeDefinition 请求实现goto definition
 * 
 **/
public class LessScssHyperlinkDetector extends CSSHyperlinkDetector {
	/**
	 * Resolves a definition through the node language service's textDocument/typeDefinition
	 * request. Returns an empty array when the service finds no definition; otherwise exactly one
	 * element, even when a position lookup fails.
	 */
	@Override
	public Definition[] gotoDefinitions(TextDocument textdoc, int offset, Project project) {
		IMsgConnection conn = LanguageServer.getNodeConnection();
		Map<String, String> params = new HashMap<String, String>();
		String contents = textdoc.get();
		params.put("scope", textdoc.getScope());
		params.put("uri", textdoc.getURI().toString());
		params.put("contents", contents);
		IDocument document = new Document(contents);
		int line = 0;
		int character = 0;
		try {
			line = document.getLineOfOffset(offset);
			character = offset - document.getLineOffset(line);
			params.put("line", String.valueOf(line));
			params.put("character", String.valueOf(character));
		} catch (BadLocationException e) {
			// If the offset lies outside the text, the request is still sent, only without the
			// line and character keys.
			e.printStackTrace();
		}

		ResponseMessageFuture respFuture = conn.request("textDocument/typeDefinition", params);
		// The reply is awaited here with get() on the calling thread, so nothing below runs until
		// the service answers.
		ResponseMessage resp = respFuture.get();
		JsonParser parser = new JsonParser();
		Object result = resp.getResult();
		// A missing result from the service means no definition, so an empty array is returned.
		if (result == null) {
			return new Definition[0];
		}
		// The result is parsed again from its string form so that any reply that is not a JSON
		// object yields no definition.
		JsonElement element = parser.parse(result.toString());
		if (!element.isJsonObject()) {
			return new Definition[0];
		}
		JsonObject object = element.getAsJsonObject();
		Definition def = new Definition();
		String uri = object.get("uri").getAsString();
		// filePath comes from passing the reply's URI through FileUtil.ajust. The same path is
		// read below when the target lies in another file.
		def.filePath = FileUtil.ajust(uri);
		JsonObject range = (JsonObject) object.get("range");
		JsonObject start = (JsonObject) range.get("start");
		JsonObject end = (JsonObject) range.get("end");

		try {
			// A definition in another file, such as an imported stylesheet, is counted in that file.
			if (!uri.equals(textdoc.getURI().toString())) {
				document = new Document(new String(Files.readAllBytes(Paths.get(def.filePath)), StandardCharsets.UTF_8));
			}
			line = start.get("line").getAsInt();
			def.targetStartOffset = document.getLineOffset(line) + start.get("character").getAsInt();
			// The end line is read from its JSON text with parseInt, not getAsInt; for a plain
			// number both give the same value.
			line = Integer.parseInt(end.get("line").toString());
			def.targetEndOffset = document.getLineOffset(line) + end.get("character").getAsInt();
			// startOffset is set to -2 only after both target offsets resolve. If the read or a
			// line lookup fails, it keeps whatever value a new Definition has.
			def.startOffset = -2;
		} catch (BadLocationException | IOException e) {
			// On a read or position failure the partly filled definition is still returned as the
			// single element.
			e.printStackTrace();
		}

		return new Definition[] { def };
	}

}
