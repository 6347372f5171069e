#!/usr/bin/env bash
# Starts the stand-in DataQ gateway (stubs/gateway) on 127.0.0.1 and runs a sample against it:
#   ./sample.sh            the LoadData program
#   ./sample.sh example    the library's example (src/test/java/example/DtboostExample.java)
set -e
cd "$(dirname "$0")"
port=${PORT:-18080}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$cp" gateway.DataqGateway "$port" demo:xxxxxxxxx &
gateway=$!
trap 'kill $gateway' EXIT
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.1; done
if [ "$1" = example ]; then
  java -cp "$cp" example.DtboostExample "http://127.0.0.1:$port"
else
  java -cp "$cp" -Ddataq.endpoint="http://127.0.0.1:$port" com.aliyun.dataq.service.dbus.signature.LoadData
fi
