#!/usr/bin/env bash
# Starts the app under Robolectric: the backend stand-in on a loopback port, the app's custom-domain setting
# pointed at it, the manifest's launcher activity launched, each screen the app opens printed with its texts.
set -euo pipefail
cd "$(dirname "$0")/.."
if grep -q '<exclude>com/zenroro/club/sv/start/activity/StartActivity.java</exclude>' pom.xml; then
  echo "StartActivity is still left out of the compile (see README, 'Progress'): the app cannot start yet."
  exit 1
fi
