#!/usr/bin/env bash
# Starts the mod in the stand-in host; each line on standard input is a command run as the player.
# Usage: ./start.sh [--settings JSON] [--world DIR] [--seed N] [--with-mineminenomi] [--datagen DIR]
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
JAR="$ROOT/mod/target/opwllegacy-1.0.0.jar"
if [ ! -f "$JAR" ] || [ ! -f "$ROOT/mod/target/classpath.txt" ]; then
    mvn -B -q -ntp -f "$ROOT/pom.xml" -DskipTests package >&2
fi
# The loader decides the mod list before the game's classes load: the agent takes it.
AGENT="$ROOT/stubs/target/stubs-1.0.0.jar"
for arg in "$@"; do [ "$arg" = --with-mineminenomi ] && AGENT="$AGENT=mineminenomi"; done
exec java -javaagent:"$AGENT" -cp "$JAR:$(cat "$ROOT/mod/target/classpath.txt")" launcher.Main "$@"
