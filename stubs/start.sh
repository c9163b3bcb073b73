#!/usr/bin/env bash
# Starts the stand-in operator server (standin.TvServer) and then MicroEmulator's window with the
# MIDlet, whose HTTP goes through the stand-in as its proxy. Usage: bash stubs/start.sh [port]
set -e
cd "$(dirname "$0")/.."
port="${1:-8765}"
[ -f target/classpath.txt ] || mvn -q -DskipTests package
cp="target/classes:$(cat target/classpath.txt)"
java -cp "$cp" standin.TvServer "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$port" -cp "$cp" \
  org.microemu.app.Main --appclassloader system wit.mobiletv.player.core.Main
