#!/bin/sh
# Builds the MIDlet and starts it in MicroEmulator 2.0.4 (the host phone, from Maven Central).
# APP=Headless runs it without a window; extra arguments (such as --quit) go to MicroEmulator.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p target/me-home
exec java -Duser.home="$PWD/target/me-home" -cp "$(cat target/cp.txt):target/classes" \
    org.microemu.app.${APP:-Main} --usesystemclassloader \
    --resizableDevice ${DEVICE_W:-240} ${DEVICE_H:-400} \
    com.ea.game.MainMIDlet --propertiesjad "${JAD:-app.jad}" "$@"
