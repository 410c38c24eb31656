#!/bin/sh
# Makes what Debian's aapt and sqlite3 build for the app: the support library's classes and res out of
# its AARs, the menu database asset, R.java and the linked resources (target/resources.ap_).
# Usage: sh src/main/resources.sh <folder with the copied AARs> <target folder> [classes folder]
set -e
deps=$1; out=$2; classes=${3:-$out/classes}
mkdir -p "$out/aar" "$out/assets" "$out/generated-sources/r" "$classes"
res=""; pkgs=""
for f in "$deps"/*.aar; do
  name=$(basename "$f" .aar); dir="$out/aar/$name"
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
for f in "$deps"/*.jar; do unzip -q -o "$f" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; done
rm -f "$out/assets/index.db"
sqlite3 "$out/assets/index.db" < src/main/index.sql
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -J "$out/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A "$out/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
