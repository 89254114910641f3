#!/usr/bin/env bash
# The start of the program: builds, then runs the game's host activity under Robolectric with the server stand-in on
# 127.0.0.1, initialises the SDK as the game does and makes the calls named on the command line (see StartHost).
# Example: bash stubs/host/start.sh getChannelId "init.getGameConfig 1" "game.showExit" "press negative"
# It runs on a copy of the build, so that starts side by side do not rebuild under each other.
set -euo pipefail
cd "$(dirname "$0")/../.."
run=$(mktemp -d)
trap 'rm -rf "$run"' EXIT
mkdir -p target
flock target/.start.lock sh -c 'mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/host.classpath &&
  cp -r target/classes target/test-classes target/native target/resources.ap_ target/host.classpath \
  target/aar/monitor/classes.jar "$0"' "$run"
sed -i "s#=.*/target/resources.ap_#=$run/resources.ap_#" "$run/test-classes/com/android/tools/test_config.properties"
java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$run/native" \
  -cp "$run/test-classes:$run/classes:$run/classes.jar:$(cat "$run/host.classpath")" \
  com.s1.stub.host.StartHost "$@"
