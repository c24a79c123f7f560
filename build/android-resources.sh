#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class path, builds the
# lookup database and the stand-in native library, and has Debian's aapt make R and the resources apk.
# Usage: android-resources.sh <build dir> <framework-res.apk>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1; framework=$2
mkdir -p "$out/classes" "$out/test-classes" "$out/aars" "$out/generated-sources/r" "$out/native" "$out/assets"

# Each AAR: unzip it, put classes.jar and libs/*.jar into the given class folder. A class in two AARs fails the build.
unpack() { # <aar folder> <classes folder>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aars/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -Z1 "$jar" | { grep '\.class$' || true; } | sed "s|^|$(basename "$dir") |" >> "$out/aars/classes.list"
      unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: nothing but META-INF
    done
  done
}
rm -f "$out/aars/classes.list"
unpack "$out/aar-files" "$out/classes"
unpack "$out/aar-test-files" "$out/test-classes"
dups=$(awk '{print $2}' "$out/aars/classes.list" | sort | uniq -d)
[ -z "$dups" ] || { echo "classes found in two AARs (mixed versions?): $dups" >&2; exit 1; }

# The lookup database, from its readable SQL, and the app's own assets.
cp -r "$base/src/main/assets/." "$out/assets/" 2>/dev/null || true
if [ -f "$base/src/main/sql/saib.sql" ]; then
  rm -f "$out/assets/saib.db"
  python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2],encoding="utf-8").read()); c.commit()' \
    "$out/assets/saib.db" "$base/src/main/sql/saib.sql"
fi

# The empty native iconv that QRActivity loads (stand-in, see stubs/iconv).
if [ -f "$base/stubs/iconv/iconv.c" ]; then gcc -shared -fPIC -o "$out/native/libiconv.so" "$base/stubs/iconv/iconv.c"; fi

# R and the resources apk: the app's res first (it wins), then each AAR's res.
res=(-S "$base/src/main/res"); pkgs=()
for dir in "$out"/aars/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && [ -d "$dir/res" ]; then
    pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$dir/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" "${res[@]}" -A "$out/assets" --extra-packages "$extra"
