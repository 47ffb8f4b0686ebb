// Stand-in for the node helper language server (plugins/ls/node-ls/out/index.js), which can't be had.
// Speaks JSON-RPC with LSP framing on stdio (vscode-jsonrpc), sends NodeLanguageServerStarted, and answers
// the requests the Java side sends: LESS/SCSS outline, location type and variable definitions (parsed by
// postcss-less / postcss-scss), and uniCloud DB field expressions (parsed by acorn).
'use strict';
const rpc = require('vscode-jsonrpc/node');
const acorn = require('acorn');
const syntaxes = { 'source.css.less': require('postcss-less'), 'source.css.scss': require('postcss-scss') };
const operators = require('../operators.json');

const conn = rpc.createMessageConnection(new rpc.StreamMessageReader(process.stdin), new rpc.StreamMessageWriter(process.stdout));

function pos(text, offset) {
	const before = text.slice(0, offset), line = before.split('\n').length - 1;
	return { line, character: offset - before.lastIndexOf('\n') - 1 };
}
function toOffset(text, line, character) {
	let o = 0;
	for (let i = 0; i < line && o >= 0; i++) o = text.indexOf('\n', o) + 1;
	return (o < 0 ? text.length : o) + character;
}
function range(text, start, end) { return { start: pos(text, start), end: pos(text, end) }; }
function parse(text, scope) {
	try { return (syntaxes[scope] || syntaxes['source.css.scss']).parse(text); } catch (e) { return null; }
}
function varPrefix(scope) { return scope === 'source.css.less' ? '@' : '$'; }

/** Variables and mixins declared in the text: from the parsed tree, or by pattern while the text doesn't parse. */
function declarations(text, scope) {
	const root = parse(text, scope), out = [];
	if (root) {
		root.walk(n => {
			const s = n.source.start.offset;
			if (n.type === 'decl' && n.variable) out.push({ name: n.prop, start: s, end: s + n.prop.length });
			else if (n.type === 'atrule' && n.variable) out.push({ name: '@' + n.name, start: s, end: s + n.name.length + 1 });
			else if (n.type === 'atrule' && n.name === 'mixin') {
				const name = n.params.split('(')[0].trim(), at = text.indexOf(name, s);
				out.push({ name, mixin: true, start: at, end: at + name.length });
			} else if (n.type === 'rule' && /^\.[\w-]+\s*\(/.test(n.selector)) {
				const name = n.selector.split('(')[0].trim();
				out.push({ name, mixin: true, start: s, end: s + name.length });
			}
		});
	} else {
		const re = new RegExp('\\' + varPrefix(scope) + '[\\w-]+(?=\\s*:)', 'g');
		for (let m; (m = re.exec(text));) out.push({ name: m[0], start: m.index, end: m.index + m[0].length });
	}
	return out;
}

/** Outline items: rules, at-rule blocks, variables and mixins, with 1-based LSP symbol kinds. */
function outline(p) {
	const text = p.contents || '', root = parse(text, p.scope);
	const item = n => {
		let name, kind;
		if (n.type === 'rule') { name = n.selector.replace(/\s+/g, ' '); kind = /^\.[\w-]+\s*\(/.test(n.selector) ? 12 : 5; }
		else if (n.type === 'decl' && n.variable) { name = n.prop; kind = 13; }
		else if (n.type === 'atrule' && n.variable) { name = '@' + n.name; kind = 13; }
		else if (n.type === 'atrule' && n.nodes && !n.mixin) { name = ('@' + n.name + ' ' + n.params).trim(); kind = n.name === 'mixin' || n.name === 'function' ? 12 : 2; }
		else return null;
		const s = n.source.start.offset, e = n.source.end ? n.source.end.offset : text.length;
		return { name, kind, range: range(text, s, e), selectionRange: range(text, s, s + name.length), children: children(n) };
	};
	const children = n => (n.nodes || []).map(item).filter(Boolean);
	return root ? children(root) : [];
}

/** Where the caret stands in a LESS/SCSS text, the replace range of the word before it and the known variables. */
function locationType(p) {
	const text = p.contents || '', scope = p.scope, offset = Math.min(Number(p.offset) || 0, text.length);
	const before = text.slice(0, offset), word = /[\w$@#.!-]*$/.exec(before)[0], afterColon = before[offset - word.length - 1] === ':';
	const result = { replaceRange: range(text, offset - word.length, offset) };
	let depth = 0, stmt = '', i = 0;
	while (i < before.length) {
		const c = before[i];
		if (c === '/' && before[i + 1] === '*') { const e = before.indexOf('*/', i + 2); if (e < 0) return Object.assign(result, { type: 'NONE' }); i = e + 2; continue; }
		if (c === '/' && before[i + 1] === '/') { const e = before.indexOf('\n', i); if (e < 0) return Object.assign(result, { type: 'NONE' }); i = e; continue; }
		if (c === '{') { depth++; stmt = ''; } else if (c === '}') { depth = Math.max(0, depth - 1); stmt = ''; } else if (c === ';') stmt = ''; else stmt += c;
		i++;
	}
	stmt = stmt.trimStart();
	const prefix = varPrefix(scope);
	let type;
	if (/^@import\b/.test(stmt)) type = 'IN_IMPORT_RULE';
	else if (/^@media\b/.test(stmt)) type = 'IN_MEDIA_RULE';
	else if (stmt.startsWith(prefix) && /^[$@][\w-]+\s*:/.test(stmt)) type = word.startsWith('!') ? 'DEFAULT' : 'VARIABLEDECLARATION';
	else if (depth > 0 && stmt.includes(':')) type = word.startsWith('!') ? 'DEFAULT' : 'INSIDE_VALUE';
	else if (afterColon) type = 'COLON';
	else if (word.startsWith('#')) type = 'ID';
	else if (word.startsWith('.')) type = 'CLASS';
	else if (word.startsWith(prefix)) type = 'VARIABLE';
	else if (word.startsWith('@')) type = 'ATDIRECTIVE';
	else type = depth > 0 ? 'INSIDE_PROPERTY' : 'OUTSIDE_ATTRIBUTE';
	result.type = type;
	if (type === 'INSIDE_VALUE' || type === 'VARIABLEDECLARATION') {
		const names = declarations(text, scope).concat(p.uniScssContents ? declarations(p.uniScssContents, scope) : []);
		result.variables = [...new Set(names.filter(d => !d.mixin).map(d => d.name))];
	}
	return result;
}

/** The declaration of the variable or mixin under the caret, in the same document. */
function typeDefinition(p) {
	const text = p.contents || '', offset = toOffset(text, Number(p.line) || 0, Number(p.character) || 0);
	const m = /[$@.]?[\w-]*$/.exec(text.slice(0, offset))[0] + /^[\w-]*/.exec(text.slice(offset))[0];
	const found = declarations(text, p.scope).find(d => d.name === m || (d.mixin && d.name === m.replace(/^\./, '')));
	return found ? { uri: p.uri, range: range(text, found.start, found.end) } : null;
}

/** A DB field list ("a, add(b, c) as d") as an acorn program: one expression statement per field. */
function parseField(p) {
	const source = (p.source || '').replace(/\bas\s+[\w$]+/g, m => ' '.repeat(m.length));
	const program = acorn.parse(source, { ecmaVersion: 'latest' }), first = program.body[0];
	if (first && first.type === 'ExpressionStatement' && first.expression.type === 'SequenceExpression') {
		program.body = first.expression.expressions.map(e => ({ type: 'ExpressionStatement', start: e.start, end: e.end, expression: e }));
	}
	return program;
}

/** What the caret is on in a DB field list: a member path (Table), a field name, call arguments, an alias or other. */
function getNode(p) {
	const before = (p.source || '').slice(0, Math.max(0, Number(p.offset) || 0));
	let depth = 0, seg = '';
	for (const c of before) {
		if (c === '(') depth++; else if (c === ')') depth = Math.max(0, depth - 1);
		seg = c === ',' && depth === 0 ? '' : seg + c;
	}
	const path = /([\w$]+(?:\.[\w$]+)*)\.[\w$]*$/.exec(seg);
	if (/\bas\s+[\w$]*$/.test(seg)) return { type: 'Alias' };
	if (path) return { type: 'Table', member: path[1].split('.') };
	if (depth > 0) return { type: 'Args' };
	return { type: /^\s*[\w$]*$/.test(seg) ? 'Identifier' : 'Other' };
}

conn.onRequest('textDocument/outline', outline);
conn.onRequest('textDocument/getLocationType', locationType);
conn.onRequest('textDocument/typeDefinition', typeDefinition);
conn.onRequest('textDocument/parseField', parseField);
conn.onRequest('textDocument/getNode', getNode);
conn.onRequest('textDocument/getOperator', () => operators);
conn.onClose(() => process.exit(0));
conn.listen();
conn.sendNotification('NodeLanguageServerStarted', { pid: process.pid });
