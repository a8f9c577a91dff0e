#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and links the app's and the libraries' resources with aapt into R classes
# and target/resources.ap_ (see BUILD.md-style recipe in README.md).
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res_args=()
pkgs=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd target/classes && jar xf "../../$dir/classes.jar")
  fi
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && (cd target/classes && jar xf "../../$lib")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
rm -rf target/classes/META-INF
extra=$(printf '%s:' "${pkgs[@]}")uz.geekpro.gallery:uz.geekpro.date
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -m -J target/generated-sources/r -F target/resources.ap_ --no-version-vectors
# aapt also writes Manifest.java for the declared permission; the app keeps its own.
find target/generated-sources/r -name Manifest.java -delete
