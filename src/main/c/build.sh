#!/bin/bash
# Builds the app's native media library over the system FFmpeg.
# Usage: build.sh <output directory> <library file name>, e.g. build.sh target/native libavinterop1.so
set -e
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$1"
gcc -shared -fPIC -O2 -Wall -o "$1/$2" "$(dirname "$0")/avinterop.c" \
	-I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	$(pkg-config --cflags --libs libavformat libavcodec libavutil libswresample)
