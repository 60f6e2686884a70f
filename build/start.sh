#!/usr/bin/env bash
# Starts the app under Robolectric (src/test/java/com/zenroro/club/sv/AppStart.java): the backend stand-in on a
# loopback port, the app's custom-domain setting pointed at it, the manifest's launcher activity launched, each
# screen the app opens printed with its texts.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  com.zenroro.club.sv.AppStart 2>&1 | grep -vE '^(WARN|INFO|\[Robolectric\]|\s+at )' || true
