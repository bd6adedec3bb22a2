#!/bin/sh
# Player's stand-in (host): starts the platform on a disc folder the way the native player does.
# Usage: stubs/start.sh DISC_FOLDER [JVM options...]
# Needs the build (mvn package): target/classes, target/lib (dependencies) and
# target/native/libbdjhost.so (the host's JNI library). The host reads commands from standard input:
#   jpi COMMAND TITLE BDJO [restart]   lifecycle command (1 stop, 2 select, 3 change, 5 destroy, 6 eject, 7 disc change)
#   key KEYCODE                        remote key pressed and released
#   psr N VALUE                        the player changes PSR N (posts misc_registerChange)
#   post EVENT ARGS...                 any enabled native event
# and prints what the platform tells the player ("host: ...") and the platform's log ("log ...";
# -Dbdjhost.log.level=DEBUG shows all of it).
set -e
[ -d "$1" ] || { echo "usage: $0 DISC_FOLDER [JVM options...]" >&2; exit 2; }
DISC=$(cd "$1" && pwd)/
shift
T=${BDJ_TARGET:-$(cd "$(dirname "$0")/../target" && pwd)}
CP="$T/classes"
for j in "$T"/lib/*.jar; do
    [ -f "$j" ] && CP="$CP:$j"
done
JAVA=java
[ -n "$JAVA_HOME" ] && JAVA="$JAVA_HOME/bin/java"
exec "$JAVA" -Djava.security.manager=allow \
    -Dbluray.library.name=libbdjhost.so -Djava.library.path="$T/native" \
    -Dbluray.disc.root="$DISC" -Djava.protocol.handler.pkgs=com.philips.bluray.net \
    -cp "$CP" "$@" bdjhost.Main
