#!/usr/bin/env bash
# ./phone.sh hub   starts the emulated Bluetooth radio that the phones share (BlueCove's RMI server).
# ./phone.sh NAME  starts a phone on it: hello.HelloMIDlet in MicroEmulator's window, with a user.home
#                  of its own (phones/NAME) so that each phone keeps its own record store.
set -e
cd "$(dirname "$0")"
port=${HUB_PORT:-8090}
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ]; then
	mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
cp="target/classes:$(cat target/classpath.txt)"
if [ "${1:-}" = hub ]; then
	exec java -cp "$cp" com.intel.bluetooth.rmi.Server --port "$port"
fi
home="phones/${1:?usage: ./phone.sh hub | ./phone.sh NAME}"
mkdir -p "$home"
exec java -Dfile.encoding=UTF-8 -Duser.home="$home" -Dbluecove.stack=emulator \
	-Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort="$port" \
	-cp "$cp" org.microemu.app.Main hello.HelloMIDlet
