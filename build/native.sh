#!/usr/bin/env bash
# Builds libidsafe.so (src/main/jni, JNI + OpenSSL's libcrypto) with gcc for this machine
# (run by exec-maven-plugin at process-classes).
#
#   native.sh <basedir> <builddir> <java.home>
set -euo pipefail

basedir=$1 out=$2/native jdk=${3:-${JAVA_HOME:-}}
mkdir -p "$out"
${CC:-gcc} -std=c99 -D_POSIX_C_SOURCE=200809L -O2 -Wall -Wextra -Wno-unused-parameter -fPIC -shared \
  -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/libidsafe.so" "$basedir"/src/main/jni/*.c -lcrypto
