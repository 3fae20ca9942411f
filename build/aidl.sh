#!/usr/bin/env bash
# AIDL step for a plain Maven build (run by exec-maven-plugin at generate-sources).
#
#   aidl.sh <basedir> <out-dir>
#
# Generates Java (Debian's aidl, --lang=java) for every .aidl file under <basedir>/src/main/aidl
# into <out-dir>, which the pom adds as a source root.
set -euo pipefail

src=$1/src/main/aidl out=$2
AIDL=${AIDL:-aidl}

rm -rf "$out"
mkdir -p "$out"
[[ -d $src ]] || exit 0
find "$src" -name '*.aidl' -print0 | xargs -0 -r "$AIDL" --lang=java -I "$src" -o "$out"
