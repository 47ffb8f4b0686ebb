#!/bin/bash
# Builds and runs every test: fills install/plugins from stubs/ (npm), puts the xcrun stand-in
# first on PATH, and runs Maven under a virtual display (the SWT tab test needs one).
set -e
cd "$(dirname "$0")/.."
bash stubs/install.sh
export PATH="$PWD/stubs/xcrun:$PATH" SIMCTL_STANDIN_HOME="$PWD/001_com/target/simulators"
xvfb-run -a mvn -B test "$@"
