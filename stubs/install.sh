#!/bin/bash
# Stand-in install step: fills install/plugins (the -installDir and -applicationPath of runs and tests)
# with what the IDE would ship: node (this machine's), the node helper stand-in from stubs/node-ls, the
# TypeScript language server and TypeScript; and installs the Emmet stand-in's npm package in stubs/emmet.
set -e
root="$(cd "$(dirname "$0")/.." && pwd)"
p="$root/install/plugins"
npmi() { npm install --no-audit --no-fund --no-package-lock --loglevel=error "$@"; }
mkdir -p "$p/node" "$p/ls" "$p/typescript-server"
ln -sfn "$(command -v node)" "$p/node/node"
rm -rf "$p/ls/node-ls" && cp -r "$root/stubs/node-ls" "$p/ls/node-ls"
npmi --omit=dev --prefix "$p/ls/node-ls"
npmi --prefix "$root/stubs/emmet"
npmi --prefix "$p/typescript-server" typescript-language-server@1.2.0 typescript@5.9.3
ln -sfn typescript-server/node_modules/typescript "$p/typescript"
mkdir -p "$p/launcher/tools/adbs" && cp "$root/stubs/adb/adb" "$p/launcher/tools/adbs/adb"
rm -rf "$p/launcher/tools/nview" && cp -r "$root/stubs/nview" "$p/launcher/tools/nview"
