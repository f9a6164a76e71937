#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): puts the unpacked AARs' classes on the class paths
# and runs Debian's aapt over the app's and the AARs' resources, making the R classes and the .ap_
# that Robolectric loads. Argument: the build folder (target).
set -euo pipefail
T=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
res=() assets=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
for d in "$T"/aars/*/; do
  d=${d%/}
  name=$(basename "$d")
  out="$T/classes"
  case "$name" in monitor-*) out="$T/test-classes";; esac
  # the marker sits among the classes, so a wiped class folder is filled again
  if [ -f "$d/classes.jar" ] && [ ! -f "$out/.aar-$name" ]; then
    unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
    touch "$out/.aar-$name"
  fi
  [ "$out" = "$T/test-classes" ] && continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
pkgs+=(services.web.myLibrary.library com.futuremind.recyclerviewfastscroll)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/aapt" -F "$T/app.ap_" \
  --extra-packages "$extra"
