// Stand-in for the nview tool (tools/nview/index.js under the launcher folder), which can't be had.
// Usage: node index.js <projectDir> <file|null> <destDir> development|production
// Compiles each .nview file (the one given, or all of the project's) to <name>.nview.js in destDir,
// a script that holds the view's text, with a source map <name>.nview.js.map; prints
// {"exclude":[sources],"compile":[outputs],"sourceMap":[maps]}, paths relative to the two folders.
// A missing file fails with node's ENOENT error, as NViewProjectProcessor expects.
const fs = require('fs');
const path = require('path');

const [projectDir, file, destDir] = process.argv.slice(2);
const result = { exclude: [], compile: [], sourceMap: [] };

function walk(dir) {
	return fs.readdirSync(dir, { withFileTypes: true }).flatMap(e =>
		e.isDirectory() ? walk(path.join(dir, e.name)) : [path.join(dir, e.name)]);
}

function compile(src) {
	const lines = fs.readFileSync(src, 'utf8').split(/\r?\n/);
	const rel = path.relative(projectDir, src).split(path.sep).join('/');
	const out = rel + '.js';
	const target = path.join(destDir, out);
	fs.mkdirSync(path.dirname(target), { recursive: true });
	// Line 1 opens the array; line i + 2 holds source line i.
	const js = ['var __nview__ = (this.__nview__ = this.__nview__ || {});', '__nview__[' + JSON.stringify(rel) + '] = ['];
	lines.forEach((l, i) => js.push(JSON.stringify(l) + (i < lines.length - 1 ? ',' : '')));
	js.push('].join("\\n");', '//# sourceMappingURL=' + path.basename(out) + '.map');
	fs.writeFileSync(target, js.join('\n'));
	const mappings = ';;' + lines.map((l, i) => (i === 0 ? 'AAAA' : 'AACA')).join(';');
	fs.writeFileSync(target + '.map', JSON.stringify({ version: 3, file: path.basename(out), sources: [rel], names: [], mappings }));
	result.exclude.push(rel);
	result.compile.push(out);
	result.sourceMap.push(out + '.map');
}

if (file === 'null') {
	walk(projectDir).filter(f => f.toLowerCase().endsWith('.nview')).forEach(compile);
} else if (file.toLowerCase().endsWith('.nview')) {
	compile(file);
}
console.log(JSON.stringify(result));
