#!/usr/bin/env bash
# Android resource step for the Maven build of the cleaner app (called by exec-maven-plugin in generate-sources).
#  - unzips the .aar files copied by maven-dependency-plugin into target/aar/{main,test}/<name>/
#  - links src/main/res + every unpacked AAR's res/ with Debian's aapt (v1) against API-29 framework-res
#  - writes R.java for the app package and for every AAR package (--extra-packages)
#  - writes target/android/resources.ap_ (binary resources + compiled manifest) for Robolectric
#  - extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#    or target/test-classes (test-only AARs such as androidx.test:monitor)
#  - writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android
APK=$OUT/resources.ap_
AAR_MAIN=$TARGET/aar/main
AAR_TEST=$TARGET/aar/test

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# AAR values were written by AAPT2-era tooling; aapt v1 rejects two of its idioms:
#  <id name="x"/>                                   -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> in a declare-styleable (re-declares a framework attr's format)
#                                                   -> <attr name="android:alpha"/>
#  forward @id/ references in layouts               -> @+id/
fix_aapt2_values() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
    {} +
  # aapt v1 resolves @id/x only if x was declared earlier: forward references in AAR layouts fail,
  # so let every @id/ reference declare the id (@+id/ is harmless when it already exists)
  find "$1" -name '*.xml' -type f ! -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

# --- unzip the AAR files that maven-dependency-plugin copied (target/aar-files/{main,test}) ---
for scope in main test; do
  for f in "$TARGET/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar)
    # test scope lists every AAR again: unzip there only the test-only ones (androidx.test:monitor, ...)
    [ "$scope" = test ] && [ -f "$TARGET/aar-files/main/$name.aar" ] && continue
    d=$TARGET/aar/$scope/$name
    [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
    fix_aapt2_values "$d/res"
  done
done

APP_PACKAGE=$(manifest_package "$MANIFEST")
mkdir -p "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# --- resources of the app first (highest priority), then of each AAR ---
res_args=(-S "$RES")
extra=()
if [ -d "$AAR_MAIN" ]; then
  for d in "$AAR_MAIN"/*/; do
    d=${d%/}
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    # an R class is needed for every library package that owns (or sees) resources
    if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
      p=$(manifest_package "$d/AndroidManifest.xml")
      [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && extra+=("$p")
    fi
  done
fi
# the bundled SDKs use R classes of their own packages over the one resource table
extra+=(com.obraren.sceneadsdk com.cmcm.cmgame com.ymad.sdk)
extra_packages=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  ${extra_packages:+--extra-packages "$extra_packages"} \
  -F "$APK"

# --- AAR classes onto the class path (Maven puts no AAR on it) ---
extract_jars() { # $1 = unpacked aar dir, $2 = destination (a stamp there avoids redoing it)
  local stamp="$2/.aar-stamps/$(basename "$1")"
  [ -f "$stamp" ] && [ "$stamp" -nt "$1" ] && return 0
  mkdir -p "$2/.aar-stamps"
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$2" && jar xf "$j")
  done
  touch "$stamp"
}
if [ -d "$AAR_MAIN" ]; then
  for d in "$AAR_MAIN"/*/; do extract_jars "${d%/}" "$TARGET/classes"; done
fi
if [ -d "$AAR_TEST" ]; then
  for d in "$AAR_TEST"/*/; do
    extract_jars "${d%/}" "$TARGET/test-classes"
  done
fi
rm -rf "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# --- tell Robolectric where the resources are ---
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$RES
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: R for $APP_PACKAGE + ${#extra[@]} library packages; $(( ${#res_args[@]} / 2 )) res dirs; $APK"
