// Stand-in for the Emmet engine behind io.emmet.Emmet: reads one JSON request a line on stdin,
// {contents, offset, scope}, expands the abbreviation that ends at offset with the emmet package and
// writes one JSON line: {startOffset, replaceLength, replaceContent, selectionOffset}, or null.
'use strict';
const emmet = require('emmet');
const SYNTAX = { 'source.css': 'css', 'source.nss': 'css', 'source.css.scss': 'scss', 'source.css.less': 'less', 'source.stylus': 'stylus', 'source.js.jsx': 'jsx', 'source.tsx': 'jsx' };
const FIELD = '\u0000';

function expand(req) {
	const contents = req.contents || '', offset = Math.min(req.offset, contents.length);
	const syntax = SYNTAX[req.scope] || (/html|nml/.test(req.scope || '') || req.scope === 'source.php' ? 'html' : null);
	if (!syntax) return null;
	const type = /css|less|stylus/.test(syntax) ? 'stylesheet' : 'markup';
	const lineStart = contents.lastIndexOf('\n', offset - 1) + 1, line = contents.slice(lineStart, offset);
	const found = emmet.extract(line, line.length, { type });
	if (!found) return null;
	const indent = /^\s*/.exec(line)[0];
	const text = emmet.default(found.abbreviation, { syntax, type, options: { 'output.field': (i, p) => FIELD + (p || '') } }).replace(/\n/g, '\n' + indent);
	const startOffset = lineStart + found.start, caret = text.indexOf(FIELD);
	return { startOffset, replaceLength: found.end - found.start, replaceContent: text.split(FIELD).join(''), selectionOffset: startOffset + (caret < 0 ? text.length : caret) };
}

require('readline').createInterface({ input: process.stdin }).on('line', line => {
	let out = null;
	try { out = expand(JSON.parse(line)); } catch (e) { process.stderr.write(String(e) + '\n'); }
	process.stdout.write(JSON.stringify(out) + '\n');
});
