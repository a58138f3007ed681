#!/usr/bin/env bash
# Builds the app and runs its tests against the stub server.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
source stubs/run-stub.sh
trap 'kill $STUB_PID' EXIT
mvn -B test "$@"
