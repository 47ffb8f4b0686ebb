/*
 * Connects an editor's language features to an external LSP server through lsp4j; a subclass
 * supplies the server's streams in getTransport and sets the installed flag in checkInstalled.
 * startLSPServer runs the initialize handshake and only then stores the server proxy in fServer;
 * each request method returns null while fServer is null. Before every request, sync pushes the
 * document's full current text (opened once, then changed with a rising version kept per URI in
 * fVersions). Replies are awaited for at most TIMEOUT seconds, and their line/character positions
 * are converted to document offsets before they become Completion, function-detail, Definition and
 * OutlineItem objects. unInstall clears both the server and the versions, so the next server opens
 * documents afresh.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;

import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.ParameterInformation;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SignatureInformation;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * A language served by an external LSP server that a subclass starts and connects through
 * {@link #getTransport()}: the initialize handshake, then documents opened or changed before each
 * completion, signature help, definition and outline request.
 */
public class CommonLspLanguage implements ILanguage {
	/** The server's input and output streams. */
	public static class Transport {
		public InputStream input;
		public OutputStream output;
	}

	/**
	 * Seconds each feature request waits in await; the handshake uses its own 60-second limit and
	 * shutdown uses 2 seconds.
	 */
	private static final int TIMEOUT = 10;
	public String fLangId;
	private boolean fInstalled;
	private org.eclipse.lsp4j.services.LanguageServer fServer;
	/**
	 * Last version sent per document URI; a missing entry means the document has not yet been
	 * opened on the current server. It is read and written only inside the synchronized sync.
	 */
	private final Map<String, Integer> fVersions = new HashMap<String, Integer>();

	public CommonLspLanguage(String langId) {
		fLangId = langId;
		// checkInstalled runs here, before any subclass field initializer or constructor body, so
		// an override sees those fields at their default values.
		checkInstalled();
	}

	/** Sets the installed flag; the base class leaves it as it is. */
	protected void checkInstalled() {
	}

	/** Starts the server and returns its streams, or null where it can't run. */
	protected Transport getTransport() throws Exception {
		return null;
	}

	public String getPluginPath() {
		return LanguageServer.getPluginPath();
	}

	public boolean isInstalled() {
		return fInstalled;
	}

	public void setInstalled(boolean installed) {
		fInstalled = installed;
	}

	public boolean isServerStarted(String str) {
		// The argument plays no part; this is true once a handshake has completed.
		return fServer != null;
	}

	/** Connects to the server and runs the initialize handshake, rooted at the project if given. */
	public void startLSPServer(String project) throws Exception {
		Transport transport = getTransport();
		if (transport == null) {
			return;
		}
		// The client launcher reads server messages on its own thread after startListening;
		// getRemoteProxy turns calls on the returned object into JSON-RPC requests and
		// notifications over the transport's output.
		Launcher<org.eclipse.lsp4j.services.LanguageServer> launcher = LSPLauncher.createClientLauncher(new Client(), transport.input, transport.output);
		Future<Void> listening = launcher.startListening();
		org.eclipse.lsp4j.services.LanguageServer server = launcher.getRemoteProxy();
		InitializeParams params = new InitializeParams();
		// The process id of this JVM, so the server can tell when its client process has gone.
		params.setProcessId((int) ProcessHandle.current().pid());
		if (StringUtil.isNotEmpty(project)) {
			// The project folder becomes a file: URI, which File.toURI ends with a slash when the
			// folder exists.
			params.setRootUri(new File(project).toURI().toString());
		}
		params.setCapabilities(new ClientCapabilities());
		// On a failed or timed-out initialize, the listener is cancelled and both streams are
		// closed before rethrowing, so fServer stays null and every feature stays off.
		try {
			server.initialize(params).get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			listening.cancel(true);
			transport.input.close();
			transport.output.close();
			throw e;
		}
		// The initialized notification must follow the initialize reply; fServer is set only after
		// it, so no request reaches the server mid-handshake.
		server.initialized(new InitializedParams());
		fServer = server;
	}

	/** Shuts the server down and forgets its documents. */
	public void unInstall() {
		if (fServer != null) {
			try {
				// A polite shutdown request, then the exit notification; if either fails or the
				// server is already gone, the state below is cleared anyway.
				fServer.shutdown().get(2, TimeUnit.SECONDS);
				fServer.exit();
			} catch (Exception e) {
				// the server may be gone already
			}
		}
		fServer = null;
		fVersions.clear();
	}

	/** Opens the document on the server, or sends its whole text as a change. */
	private synchronized String sync(TextDocument doc) {
		// Each call sends the whole text, not a delta. The first call for a URI sends didOpen with
		// version 1; the next sends didChange with version 2, then 3, and so on.
		String uri = doc.getURI().toString();
		Integer version = fVersions.get(uri);
		if (version == null) {
			fVersions.put(uri, 1);
			fServer.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, doc.vscodeLangId(), 1, doc.get())));
		} else {
			fVersions.put(uri, version + 1);
			fServer.getTextDocumentService().didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, version + 1), List.of(new TextDocumentContentChangeEvent(doc.get()))));
		}
		return uri;
	}

	private static Position toPosition(IDocument doc, int offset) {
		try {
			int line = doc.getLineOfOffset(offset);
			return new Position(line, offset - doc.getLineOffset(line));
		} catch (BadLocationException e) {
			return new Position(0, 0);
		}
	}

	/**
	 * The reverse of toPosition: (1, 1) in "ab\ncd" gives 3 + 1 = 4. A line past the end gives the
	 * document length; the character is added without checking it against the line's length.
	 */
	private static int toOffset(IDocument doc, Position pos) {
		try {
			return doc.getLineOffset(pos.getLine()) + pos.getCharacter();
		} catch (BadLocationException e) {
			return doc.getLength();
		}
	}

	/**
	 * Any failure, including the timeout or an interrupt, becomes null, and the callers treat null
	 * as no answer.
	 */
	private static <T> T await(CompletableFuture<T> future) {
		try {
			return future.get(TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Maps the LSP item kind onto the editor's completion types; a missing or unlisted kind gives
	 * DEFALUT.
	 */
	private static Completion.Type completionType(CompletionItem item) {
		if (item.getKind() == null) {
			return Completion.Type.DEFALUT;
		}
		switch (item.getKind()) {
		case Function:
		case Method:
		case Constructor:
			return Completion.Type.FUNCTION;
		case Class:
		case Interface:
			return Completion.Type.CLASS;
		case Keyword:
			return Completion.Type.KEYWORD;
		case Property:
		case Field:
			return Completion.Type.ATTRIBUTE;
		case Snippet:
			return Completion.Type.SNIPPET;
		default:
			return Completion.Type.DEFALUT;
		}
	}

	public IContentProcessor getContentProcessor(String scope) {
		return new CommonLspContentProcessor() {
			@Override
			public ICompletionProposal[] computeCompletions(Options options) {
				TextDocument doc = getDocument();
				if (fServer == null || doc == null) {
					return null;
				}
				IDocument jface = doc.asJFaceDocument();
				// Synced before asking, so the server computes completions against the text the
				// user sees.
				String uri = sync(doc);
				Either<List<CompletionItem>, org.eclipse.lsp4j.CompletionList> result = await(fServer.getTextDocumentService().completion(
						new CompletionParams(doc.vscodeDocumentIdentifier(), toPosition(jface, options.offset))));
				if (result == null) {
					return null;
				}
				// The server may answer with a plain list or a CompletionList; only the items are
				// used.
				List<CompletionItem> items = result.isLeft() ? result.getLeft() : result.getRight().getItems();
				List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
				for (CompletionItem item : items) {
					// Insert text falls back to the label when the server gives none.
					String insert = item.getInsertText() != null ? item.getInsertText() : item.getLabel();
					IRange range = null;
					// Only a plain TextEdit supplies a replace range; any other edit form keeps
					// the insert text with no range. The range end given is the last replaced
					// character: an edit over offsets 10 to 13 (end exclusive) gives 10 and 12.
					if (item.getTextEdit() != null && item.getTextEdit().isLeft()) {
						TextEdit edit = item.getTextEdit().getLeft();
						insert = edit.getNewText();
						range = new Range(toOffset(jface, edit.getRange().getStart()), toOffset(jface, edit.getRange().getEnd()) - 1);
					}
					Completion c = Completion.create(completionType(item), item.getLabel(), insert, range);
					c.detail = item.getDetail();
					// This holds the document URI string, not a file-system path.
					c.filePath = uri;
					proposals.add(c);
				}
				return proposals.toArray(new ICompletionProposal[proposals.size()]);
			}

			/**
			 * The server's active signature in the JS processor's form: methodName, parametersInfo
			 * ("name~~~[type]~~~description"), returnTypes, initOffset (the callee's last character)
			 * and isCustom false.
			 */
			@Override
			public List<HashMap<String, Object>> getFuncDetail(Options options) {
				TextDocument doc = getDocument();
				if (fServer == null || doc == null) {
					return null;
				}
				sync(doc);
				SignatureHelp help = await(fServer.getTextDocumentService().signatureHelp(
						new SignatureHelpParams(doc.vscodeDocumentIdentifier(), toPosition(doc.asJFaceDocument(), options.offset))));
				List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
				if (help == null || help.getSignatures().isEmpty()) {
					return results;
				}
				// The server's active signature, or the first one when it names none.
				SignatureInformation signature = help.getSignatures().get(help.getActiveSignature() != null ? help.getActiveSignature() : 0);
				String label = signature.getLabel();
				List<String> parametersInfo = new ArrayList<String>();
				for (ParameterInformation parameter : signature.getParameters()) {
					// The parameter label is taken in its string form. "x: number" with
					// documentation "d" gives "x~~~[number]~~~d"; a label without a colon gives
					// "x~~~[]~~~d", and a missing description is appended as the text null.
					String text = parameter.getLabel().getLeft();
					int colon = text.indexOf(':');
					Either<String, MarkupContent> desc = parameter.getDocumentation();
					parametersInfo.add(text.substring(0, colon < 0 ? text.length() : colon).trim() + "~~~[" + (colon < 0 ? "" : text.substring(colon + 1).trim()) + "]~~~"
							+ (desc == null ? null : desc.isLeft() ? desc.getLeft() : desc.getRight().getValue()));
				}
				// close marks where the return type starts in the label: "f(a: string): number"
				// gives returnTypes "[number]" and methodName "f".
				int open = options.offset - 1, close = label.lastIndexOf("):");
				// Walks backward from the character before the cursor to the unmatched '('. Each
				// ')' raises depth and each '(' seen at a positive depth lowers it. For "foo(a,
				// bar(1), " the ")" and "(" of bar cancel out, and the scan stops at the '(' after
				// foo. Index 0 is never tested.
				for (int depth = 0; open > 0; open--) {
					if (doc.getChar(open) == '(' && depth-- == 0) {
						break;
					}
					depth += doc.getChar(open) == ')' ? 1 : 0;
				}
				HashMap<String, Object> funcInfo = new HashMap<String, Object>();
				funcInfo.put("methodName", label.substring(0, Math.max(label.indexOf('('), 0)));
				funcInfo.put("parametersInfo", parametersInfo);
				funcInfo.put("returnTypes", "[" + (close < 0 ? "" : label.substring(close + 2).trim()) + "]");
				// One before the '(' found, the callee's last character; when no '(' is found,
				// open ends at 0 and this is -1.
				funcInfo.put("initOffset", open - 1);
				funcInfo.put("isCustom", false);
				results.add(funcInfo);
				return results;
			}
		};
	}

	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		return new IHyperlinkDetector() {
			@Override
			public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
				if (fServer == null) {
					return null;
				}
				sync(doc);
				Either<List<? extends Location>, List<? extends LocationLink>> result = await(fServer.getTextDocumentService().definition(
						new DefinitionParams(doc.vscodeDocumentIdentifier(), toPosition(doc.asJFaceDocument(), offset))));
				if (result == null) {
					return null;
				}
				List<Definition> definitions = new ArrayList<Definition>();
				// Servers answer with either Locations or LocationLinks; for links the target
				// selection range (usually the symbol's name) is used.
				if (result.isLeft()) {
					for (Location location : result.getLeft()) {
						try {
							// A URI that is not a file: URI makes the File constructor throw, and
							// that entry is skipped.
							definitions.add(definition(location.getUri(), location.getRange(), offset));
						} catch (IllegalArgumentException e) {
							// not a file location
						}
					}
				} else {
					for (LocationLink link : result.getRight()) {
						try {
							definitions.add(definition(link.getTargetUri(), link.getTargetSelectionRange(), offset));
						} catch (IllegalArgumentException e) {
							// not a file location
						}
					}
				}
				return definitions.toArray(new Definition[definitions.size()]);
			}
		};
	}

	/**
	 * Both source offsets are the request offset. The target file is read as UTF-8 only to turn
	 * its positions into offsets; if it cannot be read, the target offsets are 0.
	 */
	private static Definition definition(String uri, org.eclipse.lsp4j.Range range, int offset) {
		Definition definition = new Definition();
		File file = new File(URI.create(uri));
		definition.filePath = file.getAbsolutePath();
		definition.startOffset = offset;
		definition.endOffset = offset;
		try {
			IDocument target = new Document(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			definition.targetStartOffset = toOffset(target, range.getStart());
			definition.targetEndOffset = toOffset(target, range.getEnd());
		} catch (Exception e) {
			definition.targetStartOffset = 0;
			definition.targetEndOffset = 0;
		}
		return definition;
	}

	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document, IRange cancelChecker) {
		if (fServer == null) {
			return null;
		}
		sync(document);
		List<Either<SymbolInformation, DocumentSymbol>> symbols = await(fServer.getTextDocumentService().documentSymbol(new DocumentSymbolParams(document.vscodeDocumentIdentifier())));
		if (symbols == null) {
			return null;
		}
		IDocument jface = document.asJFaceDocument();
		List<LanguageServer.OutlineItem> items = new ArrayList<LanguageServer.OutlineItem>();
		for (Either<SymbolInformation, DocumentSymbol> symbol : symbols) {
			// A DocumentSymbol keeps its children. A flat SymbolInformation uses its location
			// range as both the full range and the name range, and gets no children.
			if (symbol.isRight()) {
				items.add(outlineItem(jface, symbol.getRight(), null));
			} else {
				SymbolInformation info = symbol.getLeft();
				DocumentSymbol plain = new DocumentSymbol(info.getName(), info.getKind(), info.getLocation().getRange(), info.getLocation().getRange());
				items.add(outlineItem(jface, plain, null));
			}
		}
		return items;
	}

	/**
	 * Recursive: each child is built with its parent already set. Only function-like and
	 * class-like kinds are told apart here; everything else is DEFALUT.
	 */
	private static LanguageServer.OutlineItem outlineItem(IDocument doc, DocumentSymbol symbol, LanguageServer.OutlineItem parent) {
		LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
		item.parent = parent;
		item.name = symbol.getName();
		item.startoffset = toOffset(doc, symbol.getRange().getStart());
		item.endoffset = toOffset(doc, symbol.getRange().getEnd());
		item.range_start = toOffset(doc, symbol.getSelectionRange().getStart());
		item.range_end = toOffset(doc, symbol.getSelectionRange().getEnd());
		SymbolKind kind = symbol.getKind();
		item.type = kind == SymbolKind.Function || kind == SymbolKind.Method || kind == SymbolKind.Constructor ? Completion.Type.FUNCTION
				: kind == SymbolKind.Class || kind == SymbolKind.Interface ? Completion.Type.CLASS : Completion.Type.DEFALUT;
		if (symbol.getChildren() != null) {
			for (DocumentSymbol child : symbol.getChildren()) {
				item.addChild(outlineItem(doc, child, item));
			}
		}
		return item;
	}

	public IFileStoreIndexingParticipant createIndexingParticipant(String scope) {
		return null;
	}

	public IParseRootNode createAST(String uri) {
		return null;
	}

	/** The client side: the server's notifications are not shown anywhere. */
	private static class Client implements LanguageClient {
		public void telemetryEvent(Object object) {
		}

		public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
		}

		public void showMessage(MessageParams messageParams) {
		}

		/**
		 * Answers at once with no action chosen, so a server that asks the user something is not
		 * left waiting.
		 */
		public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
			return CompletableFuture.completedFuture(null);
		}

		public void logMessage(MessageParams message) {
		}
	}
}
