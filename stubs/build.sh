#!/bin/sh
# Player's stand-in (host): builds the host's JNI library after the Java compile.
# Usage: stubs/build.sh JAVA_HOME TARGET_DIR
# Reads TARGET_DIR/classes (and the jars of TARGET_DIR/lib), writes TARGET_DIR/native/bdjhost.c
# (one trampoline per native method, by bdjhost.JniGen) and TARGET_DIR/native/libbdjhost.so.
set -e
JH=$1
T=$2
CP="$T/classes"
for j in "$T"/lib/*.jar; do
    [ -f "$j" ] && CP="$CP:$j"
done
mkdir -p "$T/native"
"$JH/bin/java" -cp "$CP" bdjhost.JniGen "$T/classes" "$T/native/bdjhost.c"
gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libbdjhost.so" "$T/native/bdjhost.c"
