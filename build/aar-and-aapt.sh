#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied into target/aar/{main,test}, puts their classes
# on the class paths (target/classes, target/test-classes), and runs Debian's aapt once to make R
# (the app's and each AAR package's) and the resource apk that Robolectric reads.
# Usage: build/aar-and-aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1 = aar folder, $2 = classes dir
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"
resdirs=(-S "$base/src/main/res"); packages=()
for dir in "$work"/*; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  case "$(basename "$dir")" in *test*|*espresso*|*monitor*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${resdirs[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
