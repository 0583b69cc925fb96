#!/usr/bin/env bash
# Starts the app in its host (Robolectric) with the server stand-in; the screen it reaches goes to target/screens/.
cd "$(dirname "$0")" && mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
