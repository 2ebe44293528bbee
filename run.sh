#!/usr/bin/env bash
# Starts the program as its users run it: the stand-in REST server (stubs/, ports 80 and 443,
# so as root) and FbMIDlet in MicroEmulator's window on the program's phone (a 240x320 screen and
# its keys: src/main/resources/emulator/device.xml; F1/F2 soft keys, F2 is Back, Backspace the C
# key, arrows, Enter, digits), under Xvfb when there is no display. Extra arguments go to the JVM
# of the emulator (e.g. -Dcom.sonyericsson.net.mcc=240); STANDIN_ARGS to the server (e.g. --upgrade).
# Outside callers hand the program invocations through target/phone/inbox; what it sends to the
# homescreen application is in target/phone/outbox.txt (README).
set -eu
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime
home="$PWD/target/phone"                       # MicroEmulator's settings, record stores and files
mkdir -p "$home/.microemulator/filesystem/c:/other" "$home/.microemulator/filesystem/c:/private" "$home/inbox"
java -cp target/classes standin.RestServer --data stubs/standin-data.txt ${STANDIN_ARGS:-} &
server=$!
trap 'kill $server 2>/dev/null' EXIT
x=(); [ -n "${DISPLAY:-}" ] || x=(xvfb-run -a -s "-screen 0 800x600x24")
# The system properties below are what a phone supplies and the code reads (README).
"${x[@]}" java -Duser.home="$home" -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/standin-trust.p12 \
  -Dcom.sonyericsson.imei=IMEI004402000000001 -Dcom.sonyericsson.java.platform=JP-8.4.1 \
  -Dcom.sonyericsson.net.mcc=240 -Dcom.sonyericsson.net.mnc=01 -Dcom.sonyericsson.net.cmcc=240 -Dcom.sonyericsson.net.cmnc=01 \
  -Dcom.sonyericsson.net.isonhomeplmn=true -Dcom.sonyericsson.net.status=Home -Dcom.sonyericsson.net.rat=GSM \
  -Dfileconn.dir.private=file:///c:/private/ -Dcontent.inbox="$home/inbox" -Dcontent.outbox="$home/outbox.txt" \
  "$@" -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem --device emulator/device.xml \
  --appclasspath target/classes --propertiesjad src/main/jad/FbMIDlet.jad com.sonyericsson.fb.FbMIDlet
