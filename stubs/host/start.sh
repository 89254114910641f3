#!/usr/bin/env bash
# The start of the program: builds, then runs the game's host activity under Robolectric with the server stand-in on
# 127.0.0.1, initialises the SDK as the game does and makes the calls named on the command line (see StartHost).
# Example: bash stubs/host/start.sh getChannelId "init.getGameConfig 1" "game.showExit" "press negative"
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/host.classpath
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/host.classpath)" \
  com.s1.stub.host.StartHost "$@"
