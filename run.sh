#!/usr/bin/env bash
# Builds the stand-ins and the mod, then starts the stand-in game with the mod (README, "The program").
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -javaagent:stubs/target/plasmovoice-stubs-1.0.0.jar -Djava.awt.headless=true \
    -cp "target/classes:$(cat target/classpath.txt)" standin.Main "$@"
