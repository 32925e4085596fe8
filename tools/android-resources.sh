#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied into target/aar: their classes go into target/classes
# (on the compile and test class path), and Debian's aapt writes the R classes of the app and of each
# library, and target/resources.ap_, from src/main/res and every library's res/.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
out=$root/target
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r"
res=(-S "$root/src/main/res")
pkgs=()
for lib in "$out"/aar/*.aar "$out"/aar/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "$lib"); name=${name%.*}
  dir=$out/aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$lib")
  # An apklib brings sources (a source root) and an old support jar in libs/, which is left out.
  if [ "${lib##*.}" = aar ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out/classes" && jar xf "$jar")
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$out/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
