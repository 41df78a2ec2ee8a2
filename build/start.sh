#!/usr/bin/env bash
# The start: builds, runs the backend stand-in on this machine's loopback, then launches the app's
# launcher activity in Robolectric (StartApp) and saves a PNG of each screen under target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8000}
mvn -B -q test-compile dependency:build-classpath -Dtest.sources='**/HostApplication.java,**/StartApp.java,backend/*.java' -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" backend.BackendServer "$port" &
backend=$!
trap 'kill $backend' EXIT
sleep 2
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Dflippy.base_url="http://127.0.0.1:$port/api/" \
  -cp "$cp" com.sysaro.flippy.app.StartApp
