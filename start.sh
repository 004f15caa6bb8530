#!/bin/bash
# Starts the backend stand-in and the app under Robolectric; type commands on standard input.
set -e
cd "$(dirname "$0")"
mvn -B -q -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
	-cp target/test-classes:target/classes:target/aar-test-classes:$(cat target/classpath.txt) com.torrelio.asfp.host.Start
