#!/bin/bash
# Stand-in install step: fills install/plugins (the -installDir and -applicationPath of runs and tests)
# with what the IDE would ship: node (this machine's), the node helper stand-in from stubs/node-ls, the
# TypeScript language server and TypeScript, the launchers' stand-in tools and base packages; and
# installs the Emmet stand-in's npm package in stubs/emmet.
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
mkdir -p "$p/launcher/tools/mdb" && cp "$root/stubs/mdb/mdb" "$p/launcher/tools/mdb/mdb"
# base/: the AXMLPrinter stand-in, and placeholders for the maker's runtime base apps (which can't be
# had) in the stand-in devices' format, with the ids that the launchers' getTestApp give their base
# apps and the versions of base/version.txt.
b="$p/launcher/base" t="$(mktemp -d)" src="$root/001_com/src/main/java/com/prirovio/launcher/core"
javac -d "$t/classes" "$root/stubs/src/main/java/axmlprinter/AXMLPrinter.java"
jar cfe "$b/AXMLPrinter.jar" axmlprinter.AXMLPrinter -C "$t/classes" axmlprinter
ver() { sed -n "s/^$1=//p" "$b/version.txt"; }
ids() { grep -h 'return .*new Apps("' "$src/$1" | sed -n "$2p" | cut -d'"' -f"$3"; }
apk() { # file, getTestApp's return line in AndroidLauncher, version key
	mkdir -p "$t/$1" && echo "<manifest package=\"$(ids android/AndroidLauncher.java $2 2)\" android:versionName=\"$(ver $3)\"><application>" \
		"<activity android:name=\"$(ids android/AndroidLauncher.java $2 4)\"/></application></manifest>" > "$t/$1/AndroidManifest.xml"
	jar cfM "$b/$1" -C "$t/$1" .
}
apk android_base.apk 1 android_version
apk fastapp_base.apk 2 fastapp_version
id=$(ids ios_sim/IOSSimulatorLauncher.java 1 2) appid=$(ids ios_sim/IOSSimulatorLauncher.java 1 6) app="$t/ipa/Payload/Pandora.app"
mkdir -p "$b/Pandora_simulator.app" "$app/Pandora/apps/$appid/www"
echo "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>CFBundleIdentifier</key><string>$id</string></dict></plist>" \
	| tee "$app/Info.plist" > "$b/Pandora_simulator.app/Info.plist"
echo "{\"id\":\"$appid\",\"version\":{\"name\":\"$(ver iphone_version)\"}}" > "$app/Pandora/apps/$appid/www/manifest.json"
jar cfM "$b/iPhone_base.ipa" -C "$t/ipa" . && rm -rf "$t"
