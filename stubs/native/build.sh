#!/bin/sh
# Builds the native stand-ins (libwifiin-jni.so, libine-security.so, libgojni.so) for the
# machine's own Linux architecture (x86_64 or arm64) into the directory given as $1.
# Uses JAVA_HOME when set, else the JDK of the javac on PATH.
set -eu
if [ $# -ne 1 ]; then
    echo "usage: $0 <output-dir>" >&2
    exit 2
fi
out=$1
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "no jni.h under JAVA_HOME=$JAVA_HOME" >&2
    exit 1
fi
CC=${CC:-gcc}
flags="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p "$out"
$CC $flags -o "$out/libwifiin-jni.so" "$here/wifiin_jni.c" "$here/codec.c"
$CC $flags -o "$out/libine-security.so" "$here/ine_security.c" "$here/codec.c"
$CC $flags -o "$out/libgojni.so" "$here/ine_engine.c" -lpthread
echo "built libwifiin-jni.so libine-security.so libgojni.so in $out"
