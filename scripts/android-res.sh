#!/usr/bin/env bash
# Android resources for the Maven build (called by exec-maven-plugin in generate-sources).
# Puts each AAR's classes.jar into target/aar-classes, runs Debian's aapt over the app's
# res/ and every AAR's res/, and writes the R classes and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
mkdir -p "$target/aar-classes" "$gen"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true)
  [ -f "$dir/classes.jar" ] && (cd "$target/aar-classes" && unzip -qo "$dir/classes.jar" 2>/dev/null || true)
  if [ -d "$dir/res" ]; then
    # aapt v1 can't read <id name="x"/> in values
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# the program's own modules that read the app's resources through an R class of their package
packages+=(com.oplus.scanengine.router com.oplus.scanner.ui.panel com.oplus.scanner.ui.preview com.oplus.scanner.ui.translate com.oplus.supertext.ostatic com.oplus.docscanner)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$gen"
