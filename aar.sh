#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# into target/aar/main (compile+runtime scope) and target/aar/test (test scope).
#  - classes.jar + libs/*.jar of each main AAR -> target/classes; of each test AAR -> target/test-classes
#  - aapt v1 over src/main/res + every main AAR's res/ -> R.java for the app and, with the same ids,
#    for each AAR's package (--extra-packages), and target/resources.ap_ for Robolectric.
# Usage: aar.sh [framework-res.apk or android-all.jar to compile resources against]
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target X=target/aar/x GEN=target/generated-sources/r
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 = aar file, $2 = class dir; leaves the AAR unpacked in $X/<file name>
  local d="$X/$(basename "$1" .aar)" j
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"
}
res=() pkgs=()
for aar in "$T"/aar/main/*.aar; do
  unpack "$aar" "$T/classes"
  d="$X/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/\(.*[[:space:]]\|^\)package="\([^"]*\)".*/\2/p' "$d/AndroidManifest.xml" | head -n1)")
done
for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$T/test-classes"; done
# the copies are re-made by every build, so a changed version never leaves a stale AAR behind
rm -f "$T"/aar/main/*.aar "$T"/aar/test/*.aar

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" -A src/main/assets "${extra[@]}"
# the https key of the API-server stand-in (stubs/), made once per build tree
bash stubs/keystore.sh "$T/stubs.p12"
printf 'android_resource_apk=%s\n' "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
