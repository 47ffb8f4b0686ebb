/*
 * Parses a whole JavaScript source in two passes. The first pass tokenizes everything up front
 * into parallel arrays: the tokens, a flag for a line break before each token, and the nearest
 * documentation comment before each token. The second pass is a recursive descent over those
 * arrays with the shared cursor p. Each production records its start index, consumes tokens
 * through next and eat, and hands the node to fin, which sets its span from the token indices.
 * Callers compare p before and after a production; a production that consumed nothing becomes an
 * error node or ends a loop, which is how bad input is absorbed. The cursor and arrays are
 * instance state, so tokenize must run before any helper, and template substitutions are parsed by
 * separate instances.
 */
package io.dcloud.editor.js.parsing;

import beaver.Symbol;

import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSArrowParametersNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSBinaryArithmeticOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSBinaryBooleanOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSClassExtendsNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSCommentNode;
import io.dcloud.editor.js.parsing.ast.JSConditionalNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSErrorNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSForNode;
import io.dcloud.editor.js.parsing.ast.JSFromClauseNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetElementNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSGroupNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportClauseNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierListNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNamedImportsNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSNumberNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSPreUnaryOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSStatementsNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSSwitchNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.ast.JSTrueNode;
import io.dcloud.editor.js.parsing.ast.JSVarNode;
import io.dcloud.editor.js.parsing.ast.JSWithNode;
import io.dcloud.editor.js.parsing.lexer.JSTokenType;
import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.editor.js.sdoc.model.ParamTag;
import io.dcloud.editor.js.sdoc.model.ReturnTag;
import io.dcloud.editor.js.sdoc.model.Tag;
import io.dcloud.editor.js.sdoc.model.Type;
import io.dcloud.parsing.IParseState;
import io.dcloud.parsing.IParser;
import io.dcloud.parsing.ParseResult;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Error-tolerant recursive-descent JavaScript parser (ES2020 modules, classes, arrow functions,
 * templates, destructuring, spread, async/await). Broken input yields error and empty nodes, never
 * an exception; documentation comments are attached to the declarations they precede, and node
 * offsets are shifted by the parse state's starting offset.
 */
public class JSParser implements IParser {

	/**
	 * Maps a token's numeric id to its JSTokenType. Every index from getIndex must be below 128,
	 * or this static initializer throws ArrayIndexOutOfBoundsException when the class loads.
	 */
	static final JSTokenType[] TYPES = new JSTokenType[128];
	static {
		for (JSTokenType type : JSTokenType.values()) {
			TYPES[type.getIndex()] = type;
		}
	}
	/**
	 * These are the words that member skips before a property name, and only when the next token
	 * on the same line could start a key. For example, in get x() the word get is skipped, while
	 * in get() it stays the key.
	 */
	private static final List<String> MODIFIERS = Arrays.asList("get", "set", "async", "static"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final Pattern TAG = Pattern.compile("@(param|returns?)\\s+(?:\\{([^}]*)\\}\\s*)?(.*)", Pattern.DOTALL); //$NON-NLS-1$
	/**
	 * Takes the parameter name from the rest of a param tag: an optional leading bracket, then
	 * word, $ and dot characters. It then skips any remaining non-space text and an optional dash.
	 * For example, [opts.x=1] - value gives opts.x as the name and value as the description,
	 * because \S* consumes =1].
	 */
	private static final Pattern PARAM = Pattern.compile("\\[?([\\w$.]+)\\S*\\s*(?:-\\s*)?(.*)", Pattern.DOTALL); //$NON-NLS-1$

	/**
	 * Holds every scanned token, including the final EOF token that every index is clamped to.
	 */
	private Symbol[] fTokens;
	/**
	 * Set at index i when a line break precedes token i; used for automatic semicolon insertion
	 * and same-line checks.
	 */
	private boolean[] fNewline;
	private Symbol[] fDocs;
	private List<Symbol> fComments;
	/**
	 * The cursor into fTokens; next never moves it past the EOF index.
	 */
	private int p;
	private boolean fJsx;
	/**
	 * Stays true unless a JSParseState turns it off.
	 */
	private boolean fAttachDocs = true;
	/** The token index after an unclosed argument list, and the end that the list and its call take there. */
	private int fOpenAt = -1;
	private int fOpenEnd;

	public ParseResult parse(IParseState state) throws Exception {
		// The JSX and comment flags are read only from a JSParseState; for any other state, the
		// values left by an earlier call on this instance stay in force.
		String source = state.getSource();
		if (state instanceof JSParseState) {
			fJsx = ((JSParseState) state).isEnableJsx();
			fAttachDocs = ((JSParseState) state).isAttachComments();
		}
		tokenize(source);
		JSParseRootNode root = new JSParseRootNode(source, 0);
		try {
			// Each pass consumes at least one token, because statementOrError falls back to eating
			// one token, so this loop always reaches EOF.
			while (!at(JSTokenType.EOF)) {
				root.addChild(statementOrError());
			}
		} catch (StackOverflowError e) {
			throw new Exception(e);
		}
		// The end offset is inclusive, so an empty source gives the root the end -1.
		root.setLocation(0, source.length() - 1);
		// Comment nodes are built from every comment the scanner saw, documentation comments
		// included, positioned in source coordinates and parented to the root.
		JSCommentNode[] comments = new JSCommentNode[fComments.size()];
		for (int i = 0; i < comments.length; i++) {
			Symbol comment = fComments.get(i);
			comments[i] = new JSCommentNode((String) comment.value);
			comments[i].setLocation(comment.getStart(), comment.getEnd());
			comments[i].setParent(root);
		}
		root.setCommentNodes(comments);
		// The shift to document coordinates comes last, after every location has been set relative
		// to the source string.
		root.addOffset(state.getStartingOffset());
		return new ParseResult(root);
	}

	private void tokenize(String source) {
		// The scanner is given the JSX flag before the source, so it is in place before scanning
		// begins.
		JSFlexScanner scanner = new JSFlexScanner();
		scanner.setJsx(fJsx);
		scanner.setSource(source);
		List<Symbol> tokens = new ArrayList<Symbol>();
		List<Boolean> newlines = new ArrayList<Boolean>();
		List<Symbol> docs = new ArrayList<Symbol>();
		int comments = 0;
		Symbol token;
		// The loop stores the EOF token too, so that lookahead past the end always finds EOF.
		do {
			token = scanner.next();
			tokens.add(token);
			newlines.add(scanner.hasNewlineBefore());
			Symbol doc = null;
			for (; comments < scanner.fComments.size(); comments++) {
				Symbol comment = scanner.fComments.get(comments);
				if (((String) comment.value).startsWith("/**")) { //$NON-NLS-1$
					doc = comment;
				}
			}
			docs.add(doc);
		} while (token.getId() != JSTokenType.EOF.getIndex());
		fTokens = tokens.toArray(new Symbol[tokens.size()]);
		fDocs = docs.toArray(new Symbol[docs.size()]);
		fComments = scanner.fComments;
		fNewline = new boolean[fTokens.length];
		for (int i = 0; i < fNewline.length; i++) {
			fNewline[i] = newlines.get(i);
		}
		// Resetting the cursor and the open-call marker lets the same instance parse again, and
		// lets template run tokenize on a fresh sub-parser.
		p = 0;
		fOpenAt = -1;
	}

	// token helpers

	private Symbol tok() {
		return fTokens[p];
	}

	private JSTokenType type(int index) {
		// Indices past the end are clamped to the last token, so a lookahead such as type(p + 1)
		// at EOF reads EOF instead of throwing.
		return TYPES[fTokens[Math.min(index, fTokens.length - 1)].getId()];
	}

	private boolean at(JSTokenType type) {
		return type(p) == type;
	}

	private boolean atText(String text) {
		// Contextual words such as async, await, of, from and as arrive as IDENTIFIER tokens, so
		// they are recognised by their text.
		return at(JSTokenType.IDENTIFIER) && text.equals(tok().value);
	}

	private Symbol next() {
		Symbol token = fTokens[p];
		// Stopping at the last index keeps the cursor on EOF; this is why every loop that calls
		// next must also test for EOF.
		if (p < fTokens.length - 1) {
			p++;
		}
		return token;
	}

	private Symbol eat(JSTokenType type) {
		// When the type does not match, eat returns null without consuming anything, so missing
		// punctuation is simply skipped. This is the basis of the error tolerance.
		return at(type) ? next() : null;
	}

	/** True when the token at index is an identifier or a keyword (usable as a property name). */
	private boolean isName(int index) {
		// Keywords and #private names pass this check, while strings (which start with a quote)
		// and numbers (which start with a digit) fail it. The length test guards tokens with empty
		// text.
		String text = (String) fTokens[Math.min(index, fTokens.length - 1)].value;
		JSTokenType type = type(index);
		return type != JSTokenType.JSX && text.length() > 0 && (Character.isJavaIdentifierStart(text.charAt(0)) || text.charAt(0) == '#');
	}

	private <T extends JSNode> T fin(T node, int start) {
		// A node runs from the start of token start to the end of the last consumed token. If
		// nothing was consumed, it is a zero-width span ending one before its start. At the
		// open-call index, the end is fOpenEnd instead. For example, for f(a, at EOF, both the
		// arguments and the call end just before the EOF token, which covers the space after the
		// comma.
		int offset = fTokens[start].getStart();
		node.setLocation(offset, p > start ? (p == fOpenAt ? fOpenEnd : fTokens[p - 1].getEnd()) : offset - 1);
		return node;
	}

	private JSEmptyNode empty() {
		// Gives a zero-width placeholder at the current token and consumes nothing.
		return new JSEmptyNode(tok().getStart());
	}

	private JSNode identifier() {
		return new JSIdentifierNode(next());
	}

	private static JSNode[] array(List<JSNode> nodes) {
		return nodes.toArray(new JSNode[nodes.size()]);
	}

	// statements

	private JSNode statementOrError() {
		int start = p;
		// For example, a stray ) makes primary return a zero-width error without advancing. The
		// check below then eats that one token as an error node, so every caller keeps making
		// progress.
		JSNode node = statement();
		if (p == start) {
			Symbol token = next();
			return new JSErrorNode(token.getStart(), token.getEnd());
		}
		return node;
	}

	/** A statement that is the body of another; empty at a closing brace or the end. */
	private JSNode body() {
		// Returning an empty node at } stops an if or while at the end of a block from swallowing
		// the block's closing brace as an error token.
		return at(JSTokenType.RCURLY) || at(JSTokenType.EOF) ? empty() : statementOrError();
	}

	private JSNode statement() {
		// The documentation is looked up before parsing, because the cursor moves. It is attached
		// to whatever node results, an expression statement included.
		Symbol doc = fDocs[p];
		JSNode node = statementBody();
		if (doc != null && fAttachDocs) {
			attach(node, parseDoc((String) doc.value));
		}
		return node;
	}

	private JSNode statementBody() {
		int start = p;
		switch (type(p)) {
			case LCURLY:
				return block();
			case VAR:
			case LET:
			case CONST:
				return var(false, true);
			case FUNCTION:
				return function();
			case CLASS:
				return classNode();
			case SEMICOLON:
				return new JSEmptyNode(next().getStart());
			case IF: {
				next();
				JSNode condition = condition();
				JSNode then = body();
				// The inner body parses first and eats any else, so an else binds to the nearest
				// if; with no else, the third child is null.
				JSNode otherwise = eat(JSTokenType.ELSE) != null ? body() : null;
				return fin(new JSNode((short) 79, condition, then, otherwise), start);
			}
			case FOR:
				return forNode();
			case WHILE: {
				next();
				JSNode condition = condition();
				return fin(new JSNode((short) 82, condition, body()), start);
			}
			case DO: {
				next();
				JSNode body = body();
				eat(JSTokenType.WHILE);
				JSNode condition = condition();
				eat(JSTokenType.SEMICOLON);
				return fin(new JSNode((short) 83, body, condition), start);
			}
			case RETURN: {
				next();
				// A return followed by ;, }, EOF or a line break has no value. For example, with
				// return then a line break then x, the empty value sits just after the keyword and
				// x becomes its own statement.
				JSNode value = endOfStatement() ? new JSEmptyNode(fTokens[p - 1].getEnd() + 1) : expression(false);
				eat(JSTokenType.SEMICOLON);
				return fin(new JSReturnNode(value), start);
			}
			case BREAK:
			case CONTINUE: {
				// The two keywords share one path and differ only in node type. A label is taken
				// only from an identifier on the same line.
				JSNode node = new JSNode(type(p) == JSTokenType.BREAK ? (short) 87 : (short) 88, (String) next().value);
				if (at(JSTokenType.IDENTIFIER) && !fNewline[p]) {
					node.addChild(identifier());
				}
				eat(JSTokenType.SEMICOLON);
				return fin(node, start);
			}
			case THROW: {
				next();
				JSNode value = expression(false);
				eat(JSTokenType.SEMICOLON);
				return fin(new JSNode((short) 91, value), start);
			}
			case TRY:
				return tryNode();
			case SWITCH:
				return switchNode();
			case WITH: {
				next();
				JSNode object = condition();
				return fin(new JSWithNode(object, body()), start);
			}
			case DEBUGGER:
				next();
				eat(JSTokenType.SEMICOLON);
				return fin(new JSNode((short) 113, "debugger"), start); //$NON-NLS-1$
			case IMPORT:
				// Forms like import( and import. are expressions, so they fall through to
				// expression parsing, where primary reads import as an identifier.
				if (type(p + 1) != JSTokenType.LPAREN && type(p + 1) != JSTokenType.DOT) {
					return importNode();
				}
				break;
			case EXPORT:
				return exportNode();
			case IDENTIFIER:
				// An identifier followed by a colon starts a labeled statement; the colon itself
				// is consumed by the bare next below.
				if (type(p + 1) == JSTokenType.COLON) {
					JSNode label = identifier();
					next();
					return fin(new JSNode((short) 95, label, body()), start);
				}
				// async followed by function counts as a declaration only with no line break
				// between the two words.
				if (atText("async") && type(p + 1) == JSTokenType.FUNCTION && !fNewline[p + 1]) { //$NON-NLS-1$
					return function();
				}
				break;
			default:
				break;
		}
		// Anything else is an expression statement with an optional semicolon.
		JSNode expression = expression(false);
		eat(JSTokenType.SEMICOLON);
		return expression;
	}

	private boolean endOfStatement() {
		// A line break before the current token also ends the statement, which is how semicolons
		// are inserted automatically.
		return at(JSTokenType.SEMICOLON) || at(JSTokenType.RCURLY) || at(JSTokenType.EOF) || fNewline[p];
	}

	/** ( expression ) */
	private JSNode condition() {
		// Both parentheses are optional, so if x { ... } still parses its condition.
		eat(JSTokenType.LPAREN);
		JSNode expression = expression(false);
		eat(JSTokenType.RPAREN);
		return expression;
	}

	private JSNode block() {
		int start = p;
		next();
		List<JSNode> statements = new ArrayList<JSNode>();
		// A missing } just ends the block at EOF.
		while (!at(JSTokenType.RCURLY) && !at(JSTokenType.EOF)) {
			statements.add(statementOrError());
		}
		eat(JSTokenType.RCURLY);
		return fin(new JSStatementsNode(array(statements)), start);
	}

	private JSNode blockOrEmpty() {
		// Without a {, the result is an empty zero-width statement list, and nothing is consumed.
		return at(JSTokenType.LCURLY) ? block() : fin(new JSStatementsNode(), p);
	}

	private JSNode var(boolean noIn, boolean statement) {
		int start = p;
		// The cursor skips the var, let or const keyword. noIn is passed on to each initializer so
		// that in stays free for a for-in head. The semicolon is eaten only in statement form,
		// because forNode consumes its own.
		next();
		List<JSNode> declarations = new ArrayList<JSNode>();
		do {
			int declarationStart = p;
			JSNode target = bindingTarget();
			JSNode value = eat(JSTokenType.EQUAL) != null ? assignment(noIn) : null;
			declarations.add(fin(new JSDeclarationNode(target, value), declarationStart));
		} while (eat(JSTokenType.COMMA) != null);
		if (statement) {
			eat(JSTokenType.SEMICOLON);
		}
		return fin(new JSVarNode(array(declarations)), start);
	}

	private JSNode bindingTarget() {
		if (at(JSTokenType.LCURLY)) {
			return object();
		}
		if (at(JSTokenType.LBRACKET)) {
			return arrayNode();
		}
		// yield and let are also accepted as binding names. Any other token gives a zero-width
		// error without being consumed.
		return at(JSTokenType.IDENTIFIER) || at(JSTokenType.YIELD) || at(JSTokenType.LET) ? identifier() : new JSErrorNode(tok().getStart(), tok().getStart() - 1);
	}

	private JSNode forNode() {
		int start = p;
		next();
		// In for await, the await word is skipped and the loop is parsed like any other for.
		if (atText("await")) { //$NON-NLS-1$
			next();
		}
		eat(JSTokenType.LPAREN);
		// The initializer is parsed with noIn, so in is not read as an operator. For example, in
		// for (k in o), expression(true) stops after k because in has precedence 0, and the check
		// below then chooses the for-in form.
		JSNode init = at(JSTokenType.SEMICOLON) ? empty() : at(JSTokenType.VAR) || at(JSTokenType.LET) || at(JSTokenType.CONST) ? var(true, false) : expression(true);
		// The word of is an IDENTIFIER token, so for-of is recognised by its text and shares the
		// for-in node shape.
		if (at(JSTokenType.IN) || atText("of")) { //$NON-NLS-1$
			next();
			JSNode object = expression(false);
			eat(JSTokenType.RPAREN);
			return fin(new JSForNode(init, object, body()), start);
		}
		// The classic form yields a four-child JSForNode, and an empty node stands in for each
		// missing clause.
		eat(JSTokenType.SEMICOLON);
		JSNode condition = at(JSTokenType.SEMICOLON) ? empty() : expression(false);
		eat(JSTokenType.SEMICOLON);
		JSNode update = at(JSTokenType.RPAREN) ? empty() : expression(false);
		eat(JSTokenType.RPAREN);
		return fin(new JSForNode(init, condition, update, body()), start);
	}

	private JSNode tryNode() {
		int start = p;
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		// Children are the try block, then an optional catch node and an optional finally node. A
		// catch without parentheses has a null parameter.
		children.add(blockOrEmpty());
		if (at(JSTokenType.CATCH)) {
			int catchStart = p;
			next();
			JSNode parameter = null;
			if (eat(JSTokenType.LPAREN) != null) {
				parameter = bindingTarget();
				eat(JSTokenType.RPAREN);
			}
			children.add(fin(new JSNode((short) 93, parameter, blockOrEmpty()), catchStart));
		}
		if (at(JSTokenType.FINALLY)) {
			int finallyStart = p;
			next();
			children.add(fin(new JSNode((short) 94, blockOrEmpty()), finallyStart));
		}
		return fin(new JSNode((short) 92, array(children)), start);
	}

	private JSNode switchNode() {
		int start = p;
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		children.add(condition());
		// Statements that appear before any case label are kept as direct children of the switch.
		// Each clause collects statements up to the next case, default, } or EOF.
		if (eat(JSTokenType.LCURLY) != null) {
			while (!at(JSTokenType.RCURLY) && !at(JSTokenType.EOF)) {
				int clauseStart = p;
				JSNode clause;
				if (eat(JSTokenType.CASE) != null) {
					clause = new JSNode((short) 85, expression(false));
				} else if (eat(JSTokenType.DEFAULT) != null) {
					clause = new JSNode((short) 86);
				} else {
					children.add(statementOrError());
					continue;
				}
				eat(JSTokenType.COLON);
				while (!at(JSTokenType.CASE) && !at(JSTokenType.DEFAULT) && !at(JSTokenType.RCURLY) && !at(JSTokenType.EOF)) {
					clause.addChild(statementOrError());
				}
				children.add(fin(clause, clauseStart));
			}
			eat(JSTokenType.RCURLY);
		}
		return fin(new JSSwitchNode(array(children)), start);
	}

	private JSNode importNode() {
		int start = p;
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		// A string right after import is the side-effect form and has no clause.
		if (at(JSTokenType.STRING)) {
			children.add(primary());
		} else {
			int clauseStart = p;
			List<JSNode> clause = new ArrayList<JSNode>();
			// An identifier becomes the default binding unless it is from followed by a string,
			// which starts the from clause instead.
			if (at(JSTokenType.IDENTIFIER) && !(atText("from") && type(p + 1) == JSTokenType.STRING)) { //$NON-NLS-1$
				clause.add(identifier());
				eat(JSTokenType.COMMA);
			}
			// The word as in * as ns is optional here; the namespace name is added only if an
			// identifier follows.
			if (eat(JSTokenType.STAR) != null) {
				if (atText("as")) { //$NON-NLS-1$
					next();
				}
				if (at(JSTokenType.IDENTIFIER)) {
					clause.add(identifier());
				}
			} else if (at(JSTokenType.LCURLY)) {
				int namedStart = p;
				// specifiers consumes the opening {; the closing } is eaten here.
				JSNode list = specifiers(true);
				eat(JSTokenType.RCURLY);
				clause.add(fin(new JSNamedImportsNode(list), namedStart));
			}
			children.add(fin(new JSImportClauseNode(array(clause)), clauseStart));
			from(children);
		}
		eat(JSTokenType.SEMICOLON);
		return fin(new JSImportDeclarationNode(array(children)), start);
	}

	/** { a, b as c } up to (not including) the closing brace. */
	private JSNode specifiers(boolean imports) {
		// The cursor skips the {. start is taken after the brace, so the list spans only its
		// specifiers, and an empty list is zero width.
		next();
		int start = p;
		List<JSNode> specifiers = new ArrayList<JSNode>();
		// Names may be keywords or strings. The loop ends at the first missing comma, so a
		// trailing comma is allowed.
		while (isName(p) || at(JSTokenType.STRING)) {
			int specifierStart = p;
			JSNode name = at(JSTokenType.STRING) ? primary() : identifier();
			JSNode alias = null;
			if (atText("as")) { //$NON-NLS-1$
				next();
				alias = at(JSTokenType.STRING) ? primary() : isName(p) ? identifier() : null;
			}
			specifiers.add(fin(imports ? new JSImportSpecifierNode(name, alias) : new JSNode((short) 117, name, alias), specifierStart));
			if (eat(JSTokenType.COMMA) == null) {
				break;
			}
		}
		return fin(imports ? new JSImportSpecifierListNode(array(specifiers)) : new JSNode((short) 116, array(specifiers)), start);
	}

	private void from(List<JSNode> children) {
		// Nothing is added without the word from. A from with no string after it gets a zero-width
		// error as its module.
		if (atText("from")) { //$NON-NLS-1$
			int start = p;
			next();
			JSNode module = at(JSTokenType.STRING) ? primary() : new JSErrorNode(tok().getStart(), tok().getStart() - 1);
			children.add(fin(new JSFromClauseNode(module), start));
		}
	}

	private JSNode exportNode() {
		int start = p;
		next();
		// The branches are tried in order: function or async function, class, a declaration, a *
		// or {} re-export, and otherwise an expression. The declaration and re-export forms are
		// not taken after default.
		boolean isDefault = eat(JSTokenType.DEFAULT) != null;
		List<JSNode> children = new ArrayList<JSNode>();
		if (at(JSTokenType.FUNCTION) || (atText("async") && type(p + 1) == JSTokenType.FUNCTION)) { //$NON-NLS-1$
			children.add(function());
		} else if (at(JSTokenType.CLASS)) {
			children.add(classNode());
		} else if (!isDefault && (at(JSTokenType.VAR) || at(JSTokenType.LET) || at(JSTokenType.CONST))) {
			children.add(var(false, true));
		} else if (!isDefault && (at(JSTokenType.STAR) || at(JSTokenType.LCURLY))) {
			if (at(JSTokenType.STAR)) {
				int starStart = p;
				next();
				if (atText("as")) { //$NON-NLS-1$
					next();
				}
				// The * node's child is the namespace name, or null for export * from "m", where
				// from followed by a string is not a name.
				children.add(fin(new JSNode((short) 116, at(JSTokenType.IDENTIFIER) && !(atText("from") && type(p + 1) == JSTokenType.STRING) ? identifier() : null), starStart)); //$NON-NLS-1$
			} else {
				children.add(specifiers(false));
				eat(JSTokenType.RCURLY);
			}
			from(children);
			eat(JSTokenType.SEMICOLON);
		} else {
			children.add(assignment(false));
			eat(JSTokenType.SEMICOLON);
		}
		return fin(new JSExportDeclarationNode(isDefault, array(children)), start);
	}

	// functions and classes

	private JSNode function() {
		int start = p;
		// The cursor skips async, then the function keyword, then a generator star. The name may
		// be a keyword, and an anonymous function gets an empty node as its name.
		if (atText("async")) { //$NON-NLS-1$
			next();
		}
		next();
		eat(JSTokenType.STAR);
		JSNode name = isName(p) && !at(JSTokenType.LPAREN) ? identifier() : empty();
		JSNode parameters = parameters();
		return fin(new JSFunctionNode(name, parameters, blockOrEmpty()), start);
	}

	private JSNode parameters() {
		int start = p;
		List<JSNode> parameters = new ArrayList<JSNode>();
		// Without a (, the result is an empty zero-width parameter list.
		if (eat(JSTokenType.LPAREN) != null) {
			list(parameters, JSTokenType.RPAREN);
		}
		return fin(new JSParametersNode(array(parameters)), start);
	}

	/** Comma-separated elements up to and including close; false when close is missing. */
	private boolean list(List<JSNode> elements, JSTokenType close) {
		// For example, with (a b), a is added, and then the missing comma ends the loop before b.
		// eat(close) then fails, so the result is false and the cursor is left at b.
		while (!at(close) && !at(JSTokenType.EOF)) {
			int before = p;
			JSNode element = element();
			// An element that consumed nothing ends the list, so the loop cannot spin on one
			// token.
			if (p == before) {
				break;
			}
			elements.add(element);
			if (eat(JSTokenType.COMMA) == null && !at(close)) {
				break;
			}
		}
		return eat(close) != null;
	}

	private JSNode classNode() {
		int start = p;
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		// The class name is optional; an empty node keeps the children in their usual order.
		children.add(at(JSTokenType.IDENTIFIER) ? identifier() : empty());
		if (at(JSTokenType.EXTENDS)) {
			int extendsStart = p;
			next();
			// The superclass is read with leftHandSide, so calls and member accesses such as
			// extends mix(A).B are allowed.
			children.add(fin(new JSClassExtendsNode(leftHandSide()), extendsStart));
		}
		if (eat(JSTokenType.LCURLY) != null) {
			while (!at(JSTokenType.RCURLY) && !at(JSTokenType.EOF)) {
				// Stray semicolons between class members are skipped.
				if (eat(JSTokenType.SEMICOLON) != null) {
					continue;
				}
				int before = p;
				// static is read as a static block only when { follows at once; otherwise member
				// treats it as a modifier or a name.
				JSNode member = atText("static") && type(p + 1) == JSTokenType.LCURLY ? staticBlock() : member(true); //$NON-NLS-1$
				if (p == before) {
					// A member that consumed nothing is replaced by its one token as an error
					// node, so the class body always advances.
					Symbol token = next();
					member = new JSErrorNode(token.getStart(), token.getEnd());
				}
				children.add(member);
			}
			eat(JSTokenType.RCURLY);
		}
		return fin(new JSClassNode(array(children)), start);
	}

	private JSNode staticBlock() {
		// The cursor skips static; the block then spans from the {.
		next();
		return block();
	}

	/** A property of an object literal or a member of a class body. */
	private JSNode member(boolean inClass) {
		int start = p;
		// The doc comment is read at the first token, before any modifiers are consumed.
		Symbol doc = fDocs[p];
		// A spread inside an object literal is parsed as an element rather than a key.
		if (!inClass && at(JSTokenType.DOT_DOT_DOT)) {
			return element();
		}
		// A modifier is skipped only when the next token is on the same line and can start a key.
		// So async followed by a line break stays a key of its own.
		while (isName(p) && MODIFIERS.contains(tok().value) && !fNewline[p + 1]
				&& (isName(p + 1) || type(p + 1) == JSTokenType.STRING || type(p + 1) == JSTokenType.NUMBER
						|| type(p + 1) == JSTokenType.LBRACKET || type(p + 1) == JSTokenType.STAR)) {
			next();
		}
		eat(JSTokenType.STAR);
		JSNode key = propertyName();
		// Nothing consumed means propertyName returned a zero-width error; the caller's progress
		// check deals with it.
		if (p == start) {
			return key;
		}
		JSNode result;
		if (at(JSTokenType.LPAREN)) {
			JSNode parameters = parameters();
			result = fin(new JSMethodNode(key, parameters, blockOrEmpty()), start);
		} else if (!inClass && at(JSTokenType.COLON)) {
			Symbol colon = next();
			result = fin(new JSNameValuePairNode(key, colon, assignment(false)), start);
		} else if (at(JSTokenType.EQUAL)) {
			Symbol equal = next();
			JSNode value = assignment(false);
			// In a class, this is a field initializer. In an object, the form { a = 1 } is a
			// destructuring default, so the value is wrapped as an assignment to a copy of the
			// key.
			result = fin(new JSNameValuePairNode(key, null, inClass ? value : fin(new JSAssignmentNode(copy(key), equal, value), start)), start);
		} else {
			// Object shorthand { a } gets a copy of the key as its value; a class field with no
			// initializer gets null.
			result = fin(new JSNameValuePairNode(key, null, !inClass && key instanceof JSIdentifierNode ? copy(key) : null), start);
		}
		if (inClass) {
			eat(JSTokenType.SEMICOLON);
		}
		if (doc != null && fAttachDocs) {
			attach(result, parseDoc((String) doc.value));
		}
		return result;
	}

	private JSNode propertyName() {
		// A key may be a string, a number, a name or a computed [expression]. Anything else gives
		// a zero-width error without consuming.
		if (at(JSTokenType.STRING) || at(JSTokenType.NUMBER)) {
			return primary();
		}
		if (isName(p)) {
			return identifier();
		}
		if (eat(JSTokenType.LBRACKET) != null) {
			JSNode key = assignment(false);
			eat(JSTokenType.RBRACKET);
			return key;
		}
		return new JSErrorNode(tok().getStart(), tok().getStart() - 1);
	}

	private static JSNode copy(JSNode identifier) {
		// A fresh identifier node over the same span and text is built, so one node is never the
		// child of two parents.
		return new JSIdentifierNode(new Symbol((short) 1, identifier.getStartingOffset(), identifier.getEndingOffset(), identifier.getText()));
	}

	// expressions

	private JSNode expression(boolean noIn) {
		int start = p;
		JSNode first = assignment(noIn);
		// A single expression is returned as it is; a sequence node is built only when a comma
		// follows.
		if (!at(JSTokenType.COMMA)) {
			return first;
		}
		List<JSNode> expressions = new ArrayList<JSNode>();
		expressions.add(first);
		while (eat(JSTokenType.COMMA) != null) {
			expressions.add(assignment(noIn));
		}
		return fin(new JSNode((short) 97, array(expressions)), start);
	}

	private JSNode element() {
		if (at(JSTokenType.DOT_DOT_DOT)) {
			int start = p;
			next();
			// A spread wraps the assignment expression after the three dots.
			return fin(new JSNode((short) 98, assignment(false)), start);
		}
		return assignment(false);
	}

	private JSNode assignment(boolean noIn) {
		int start = p;
		// Arrow functions are detected by lookahead before anything is consumed, because (a, b)
		// would otherwise parse as a group.
		if (isArrow()) {
			return arrow(noIn);
		}
		if (at(JSTokenType.YIELD)) {
			next();
			eat(JSTokenType.STAR);
			// The delegate star is skipped, and the operand is omitted when the statement ends or
			// a ) or , follows.
			return fin(new JSNode((short) 110, endOfStatement() || at(JSTokenType.RPAREN) || at(JSTokenType.COMMA) ? null : assignment(noIn)), start);
		}
		JSNode left = conditional(noIn);
		short id = tok().getId();
		// Every assignment operator is found with one range test, which needs the operators to sit
		// in one unbroken run of token indices from EQUAL to QUESTION_QUESTION_EQUAL. The right
		// side recurses, so a = b = c groups as a = (b = c).
		if (id >= JSTokenType.EQUAL.getIndex() && id <= JSTokenType.QUESTION_QUESTION_EQUAL.getIndex()) {
			Symbol operator = next();
			return fin(new JSAssignmentNode(left, operator, assignment(noIn)), start);
		}
		return left;
	}

	/** True at x =>, (...) =>, async x => or async (...) =>. */
	private boolean isArrow() {
		int i = p;
		// async moves the check one token ahead, but only when it is followed on the same line by
		// a name or a (. So async => 1 is still found below, as a single parameter named async.
		if (atText("async") && !fNewline[p + 1] && (type(p + 1) == JSTokenType.IDENTIFIER || type(p + 1) == JSTokenType.LPAREN)) { //$NON-NLS-1$
			i++;
		}
		if (type(i) == JSTokenType.IDENTIFIER) {
			return type(i + 1) == JSTokenType.ARROW;
		}
		if (type(i) != JSTokenType.LPAREN) {
			return false;
		}
		// The loop counts parentheses up to the matching ) and then checks for =>. For example,
		// (a, (b)) => a reaches depth 1, 2, 1, 0 and finds the arrow; unbalanced input scans to
		// the end and gives false.
		for (int depth = 0; i < fTokens.length - 1; i++) {
			JSTokenType type = type(i);
			depth += type == JSTokenType.LPAREN ? 1 : type == JSTokenType.RPAREN ? -1 : 0;
			if (depth == 0) {
				return type(i + 1) == JSTokenType.ARROW;
			}
		}
		return false;
	}

	private JSNode arrow(boolean noIn) {
		int start = p;
		// async is dropped only when it is not itself the parameter, as in async => 1.
		if (atText("async") && type(p + 1) != JSTokenType.ARROW) { //$NON-NLS-1$
			next();
		}
		int parametersStart = p;
		List<JSNode> parameters = new ArrayList<JSNode>();
		if (at(JSTokenType.IDENTIFIER)) {
			parameters.add(identifier());
		} else {
			// The cursor skips the (; list then reads the parameters through the closing ).
			next();
			list(parameters, JSTokenType.RPAREN);
		}
		JSNode parametersNode = fin(new JSArrowParametersNode(array(parameters)), parametersStart);
		eat(JSTokenType.ARROW);
		// A { starts a block body. Any other body is one assignment expression, which inherits
		// noIn.
		JSNode body = at(JSTokenType.LCURLY) ? block() : assignment(noIn);
		return fin(new JSArrowFunctionNode(parametersNode, body), start);
	}

	private JSNode conditional(boolean noIn) {
		int start = p;
		JSNode test = binary(0, noIn);
		if (eat(JSTokenType.QUESTION) == null) {
			return test;
		}
		// The middle branch always allows in, while the last branch keeps the caller's noIn.
		JSNode trueExpression = assignment(false);
		eat(JSTokenType.COLON);
		return fin(new JSConditionalNode(test, trueExpression, assignment(noIn)), start);
	}

	/** Binding power of the binary operator at the current token, 0 for none. */
	private int precedence(boolean noIn) {
		// A higher number binds tighter. in returns 0 under noIn, which ends the binary expression
		// in front of it.
		switch (type(p)) {
			case QUESTION_QUESTION:
				return 1;
			case PIPE_PIPE:
				return 2;
			case AMPERSAND_AMPERSAND:
				return 3;
			case PIPE:
				return 4;
			case CARET:
				return 5;
			case AMPERSAND:
				return 6;
			case EQUAL_EQUAL:
			case EXCLAMATION_EQUAL:
			case EQUAL_EQUAL_EQUAL:
			case EXCLAMATION_EQUAL_EQUAL:
				return 7;
			case IN:
				return noIn ? 0 : 8;
			case LESS:
			case GREATER:
			case LESS_EQUAL:
			case GREATER_EQUAL:
			case INSTANCEOF:
				return 8;
			case LESS_LESS:
			case GREATER_GREATER:
			case GREATER_GREATER_GREATER:
				return 9;
			case PLUS:
			case MINUS:
				return 10;
			case STAR:
			case FORWARD_SLASH:
			case PERCENT:
				return 11;
			case STAR_STAR:
				return 12;
			default:
				return 0;
		}
	}

	private JSNode binary(int minimum, boolean noIn) {
		int start = p;
		JSNode left = unary();
		// This is precedence climbing. The right operand is parsed with its own precedence as the
		// minimum, so equal operators group to the left. For example, in a - b - c, the inner call
		// stops at the second -, giving (a - b) - c.
		for (int precedence = precedence(noIn); precedence > minimum; precedence = precedence(noIn)) {
			Symbol operator = next();
			// The exponent operator lowers the minimum by one so that it groups to the right: 2 **
			// 3 ** 2 becomes 2 ** (3 ** 2).
			JSNode right = binary(precedence == 12 ? precedence - 1 : precedence, noIn);
			// ??, || and && (levels up to 3), equality (7) and relational operators (8) build
			// boolean nodes. All other operators, including the bitwise ones and shifts, build
			// arithmetic nodes.
			boolean logical = precedence <= 3 || precedence == 7 || precedence == 8;
			left = fin(logical ? new JSBinaryBooleanOperatorNode(left, operator, right) : new JSBinaryArithmeticOperatorNode(left, operator, right), start);
		}
		return left;
	}

	private JSNode unary() {
		int start = p;
		switch (type(p)) {
			case DELETE:
			case VOID:
			case TYPEOF:
			case PLUS:
			case MINUS:
			case TILDE:
			case EXCLAMATION:
			case PLUS_PLUS:
			case MINUS_MINUS:
				break;
			default:
				// await counts as a prefix operator only when a token from startsOperand follows
				// on the same line; otherwise it is read as a plain identifier.
				if (!atText("await") || fNewline[p + 1] || !startsOperand(p + 1)) { //$NON-NLS-1$
					JSNode expression = leftHandSide();
					// A postfix ++ or -- applies only with no line break before it, so with a then
					// a line break then ++b, the operator goes to b.
					if ((at(JSTokenType.PLUS_PLUS) || at(JSTokenType.MINUS_MINUS)) && !fNewline[p]) {
						short type = next().getId() == JSTokenType.PLUS_PLUS.getIndex() ? (short) 65 : (short) 66;
						return fin(new JSNode(type, expression), start);
					}
					return expression;
				}
		}
		Symbol operator = next();
		// The operand recurses into unary, so !!x and - -x nest.
		return fin(new JSPreUnaryOperatorNode(operator, unary()), start);
	}

	private boolean startsOperand(int index) {
		// This list is used only to decide whether await starts a prefix expression.
		switch (type(index)) {
			case IDENTIFIER:
			case THIS:
			case STRING:
			case NUMBER:
			case TEMPLATE:
			case LPAREN:
			case LBRACKET:
			case LCURLY:
			case NEW:
			case FUNCTION:
			case CLASS:
			case TRUE:
			case FALSE:
			case NULL:
			case EXCLAMATION:
			case TYPEOF:
			case SUPER:
				return true;
			default:
				return false;
		}
	}

	private JSNode leftHandSide() {
		int start = p;
		// The chain here allows calls, unlike the callee in construct.
		return chain(at(JSTokenType.NEW) ? construct() : primary(), start, true);
	}

	private JSNode construct() {
		int start = p;
		Symbol keyword = next();
		// In new.target, the keyword is returned as an identifier, and the caller's chain picks up
		// .target.
		if (at(JSTokenType.DOT)) {
			return new JSIdentifierNode(keyword);
		}
		int calleeStart = p;
		// The callee chain does not take calls, so in new a.b(c) the (c) becomes the constructor's
		// arguments; a further new recurses. The arguments are null when no ( follows.
		JSNode callee = chain(at(JSTokenType.NEW) ? construct() : primary(), calleeStart, false);
		JSNode arguments = at(JSTokenType.LPAREN) ? arguments() : null;
		return fin(new JSConstructNode(callee, arguments), start);
	}

	/** Member accesses, element accesses, calls (when allowed) and tagged templates after expression. */
	private JSNode chain(JSNode expression, int start, boolean calls) {
		while (true) {
			// ?.( and ?.[ drop the ?. so that the next pass parses a plain call or index. ?.name
			// becomes a property access whose operator is the ?. token.
			if (at(JSTokenType.QUESTION_DOT) && (type(p + 1) == JSTokenType.LPAREN || type(p + 1) == JSTokenType.LBRACKET)) {
				next();
			} else if (at(JSTokenType.DOT) || at(JSTokenType.QUESTION_DOT)) {
				Symbol dot = next();
				// A dot with no name after it gets a zero-width error just past the dot, so a.
				// still yields a property node.
				JSNode name = isName(p) ? identifier() : new JSErrorNode(dot.getEnd() + 1, dot.getEnd());
				expression = fin(new JSGetPropertyNode(expression, dot, name), start);
			} else if (at(JSTokenType.LBRACKET)) {
				next();
				JSNode index = expression(false);
				eat(JSTokenType.RBRACKET);
				expression = fin(new JSGetElementNode(expression, index), start);
			} else if (calls && at(JSTokenType.LPAREN)) {
				expression = fin(new JSInvokeNode(expression, arguments()), start);
			} else if (at(JSTokenType.TEMPLATE)) {
				int templateStart = p;
				JSNode template = primary();
				expression = fin(new JSInvokeNode(expression, fin(new JSArgumentsNode(template), templateStart)), start);
			} else {
				return expression;
			}
		}
	}

	private JSNode arguments() {
		int start = p;
		// The cursor skips the (. When list does not find the ), the marker below stretches this
		// node and its call, through fin, to just before the next token.
		next();
		List<JSNode> arguments = new ArrayList<JSNode>();
		if (!list(arguments, JSTokenType.RPAREN)) {
			// a call still being typed reaches to the next token, so a caret after its last comma stands in it
			fOpenAt = p;
			fOpenEnd = tok().getStart() - 1;
		}
		return fin(new JSArgumentsNode(array(arguments)), start);
	}

	private JSNode primary() {
		int start = p;
		Symbol token = tok();
		String text = (String) token.value;
		switch (type(p)) {
			case IDENTIFIER:
				// async function is parsed as a function expression only when no line break
				// separates the two words.
				if ("async".equals(text) && type(p + 1) == JSTokenType.FUNCTION && !fNewline[p + 1]) { //$NON-NLS-1$
					return function();
				}
				return identifier();
			case SUPER:
			case IMPORT:
				// super and import become identifiers, so super(...) and import(...) parse as
				// ordinary calls.
				return identifier();
			case THIS:
				next();
				return fin(new JSThisNode(), start);
			case NUMBER:
				next();
				return fin(new JSNumberNode(text), start);
			case STRING:
				next();
				return fin(new JSStringNode(text), start);
			case TEMPLATE:
				next();
				return template(fin(new JSStringNode(text), start));
			case TRUE:
				next();
				return fin(new JSTrueNode(), start);
			case FALSE:
			case NULL:
			case REGEX:
			case JSX:
				next();
				// These four token kinds share a generic node, told apart by type code, with the
				// token text kept.
				return fin(new JSNode(type(start) == JSTokenType.FALSE ? (short) 20 : type(start) == JSTokenType.NULL ? (short) 17
						: type(start) == JSTokenType.REGEX ? (short) 23 : (short) 121, text), start);
			case LPAREN: {
				next();
				JSNode expression = expression(false);
				eat(JSTokenType.RPAREN);
				return fin(new JSGroupNode(expression), start);
			}
			case LBRACKET:
				return arrayNode();
			case LCURLY:
				return object();
			case FUNCTION:
				return function();
			case CLASS:
				return classNode();
			case NEW:
				return construct();
			default:
				// An unexpected token gives a zero-width error and is not consumed; the caller's
				// progress check decides what to do with it.
				return new JSErrorNode(token.getStart(), token.getStart() - 1);
		}
	}

	/** Adds the expressions of the ${...} parts of a template literal as its children. */
	private JSNode template(JSStringNode node) {
		String text = node.getText();
		// The loop skips the first and last characters, and an escape skips the character after
		// the backslash. For example, in `a${b}c`, the ${ at index 2 opens at 4, the counting
		// stops past the } at 5, and the substring b is parsed.
		for (int i = 1; i < text.length() - 1; i++) {
			if (text.charAt(i) == '\\') {
				i++;
			} else if (text.startsWith("${", i)) { //$NON-NLS-1$
				int open = i + 2;
				int depth = 1;
				// Nested braces are counted, so ${ {x: 1} } finds its own closing }. If none is
				// found, the text runs to the end of the string.
				for (i = open; i < text.length() && depth > 0; i++) {
					depth += text.charAt(i) == '{' ? 1 : text.charAt(i) == '}' ? -1 : 0;
				}
				// Each substitution gets its own parser, because tokenize replaces this instance's
				// token arrays and cursor.
				JSParser parser = new JSParser();
				parser.fJsx = fJsx;
				parser.tokenize(text.substring(open, depth == 0 ? i - 1 : i));
				JSNode expression = parser.expression(false);
				// The sub-parse starts at 0, so it is shifted by the template's start plus the
				// offset of the substitution.
				expression.addOffset(node.getStartingOffset() + open);
				node.addChild(expression);
				// Stepping back one lets the outer i++ land just after the closing }.
				i--;
			}
		}
		return node;
	}

	private JSNode arrayNode() {
		int start = p;
		Symbol lbracket = next();
		List<JSNode> elements = new ArrayList<JSNode>();
		while (!at(JSTokenType.RBRACKET) && !at(JSTokenType.EOF)) {
			// A comma where an element was expected records a hole at that comma. For example,
			// [a,,b] gives a, an empty node, then b.
			if (at(JSTokenType.COMMA)) {
				elements.add(new JSEmptyNode(next().getStart()));
				continue;
			}
			int before = p;
			JSNode element = element();
			if (p == before) {
				break;
			}
			elements.add(element);
			if (eat(JSTokenType.COMMA) == null && !at(JSTokenType.RBRACKET)) {
				break;
			}
		}
		Symbol rbracket = eat(JSTokenType.RBRACKET);
		// Without a ], the [ token is passed for both brackets.
		return fin(new JSArrayNode(lbracket, rbracket != null ? rbracket : lbracket, array(elements)), start);
	}

	private JSNode object() {
		int start = p;
		Symbol lcurly = next();
		List<JSNode> members = new ArrayList<JSNode>();
		while (!at(JSTokenType.RCURLY) && !at(JSTokenType.EOF)) {
			int before = p;
			JSNode member = member(false);
			if (p == before) {
				break;
			}
			members.add(member);
			// Members may follow without a comma when the next token can start a key. Any other
			// missing comma ends the object.
			if (eat(JSTokenType.COMMA) == null && !isName(p) && !at(JSTokenType.STRING) && !at(JSTokenType.LBRACKET)) {
				break;
			}
		}
		Symbol rcurly = eat(JSTokenType.RCURLY);
		// Without a }, the { token is passed for both braces.
		return fin(new JSObjectNode(lcurly, rcurly != null ? rcurly : lcurly, array(members)), start);
	}

	// documentation

	/** Sets doc on node and on the function, class or object a declaration, assignment or export holds. */
	private static void attach(JSNode node, DocumentationBlock doc) {
		node.setDocumentation(doc);
		// From an export, the doc goes to its first child. From a var, it goes to the second child
		// of the first declaration. From an assignment or a name-value pair, it goes to the second
		// child. The recursion stops at any other node or a missing child.
		IParseNode inner = node instanceof JSExportDeclarationNode ? node.getFirstChild()
				: node instanceof JSVarNode && node.getFirstChild() != null ? node.getFirstChild().getChild(1)
						: node instanceof JSAssignmentNode || node instanceof JSNameValuePairNode ? node.getChild(1) : null;
		if (inner instanceof JSNode) {
			attach((JSNode) inner, doc);
		}
	}

	/** Reads the description and the @param and @returns tags of a documentation comment. */
	private static DocumentationBlock parseDoc(String comment) {
		List<Tag> tags = new ArrayList<Tag>();
		String[] parts = ("\n" + comment.replaceAll("^/\\*+|\\*+/$", "").replaceAll("(?m)^\\s*\\*+ ?", "")).split("\n\\s*(?=@)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 1; i < parts.length; i++) {
			Matcher matcher = TAG.matcher(parts[i].trim());
			// Other tags, such as @type, and a tag with nothing after its word fail the match and
			// are dropped; their text is not added to the description.
			if (!matcher.matches()) {
				continue;
			}
			List<Type> types = new ArrayList<Type>();
			if (matcher.group(2) != null) {
				for (String type : matcher.group(2).split("\\|")) { //$NON-NLS-1$
					// Each alternative is trimmed of leading space, (, ?, ! and . and of trailing
					// space, ) and =. For example, (?string|number=) gives string and number.
					type = type.replaceAll("^[\\s(?!.]+|[\\s)=]+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (type.length() > 0) {
						types.add(new Type(type));
					}
				}
			}
			Matcher param = PARAM.matcher(matcher.group(3));
			// return and returns become return tags with the whole remainder as description. A
			// param tag whose text does not match PARAM is dropped.
			if (!"param".equals(matcher.group(1))) { //$NON-NLS-1$
				tags.add(new ReturnTag(types, matcher.group(3).trim()));
			} else if (param.matches()) {
				tags.add(new ParamTag(param.group(1), types, param.group(2).trim()));
			}
		}
		return new DocumentationBlock(parts[0].trim(), tags);
	}
}
