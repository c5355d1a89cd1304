#!/usr/bin/env bash
# Stand-in device start: builds the app and the stand-ins when needed, then runs MainActivity under
# Robolectric against the stand-in server (com.ralmenix.stubs.LauncherKt). Commands come from
# standard input, e.g.  printf 'screen\nquit\n' | bash stubs/start.sh
set -euo pipefail
cd "$(dirname "$0")/.."
launcher=target/test-classes/com/ralmenix/stubs/LauncherKt.class
# The pom writes target/test-classpath.txt (the test class path's jars) in `initialize`.
if [[ ! -f target/test-classpath.txt || ! -f $launcher || -n $(find src stubs pom.xml -newer "$launcher" -print -quit) ]]; then
  mvn -B -ntp -q -Dstyle.color=never -DskipTests test-compile >&2
fi
# AAR classes sit in target/classes (test-only AARs in target/test-classes), so those come first.
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.ralmenix.stubs.LauncherKt
