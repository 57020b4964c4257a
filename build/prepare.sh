#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the support library AARs' classes into the build,
# makes R and the resource package with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
mkdir -p $t/aars $t/classes $t/test-aar-classes $t/generated-sources/r $t/robolectric-config/com/android/tools
dirs=() packages=()
for file in $t/aar-files/*.aar; do
  name=$(basename "$file" .aar) aar=$t/aars/$(basename "$file" .aar)
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  case "$name" in
    androidx.*) dest=$t/test-aar-classes ;;
    *) dest=$t/classes ;;
  esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  [ "$dest" = $t/classes ] || continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    dirs+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${dirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/robolectric-config/resources.ap_
cat > $t/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$t/robolectric-config/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.midarel.beaconconfig
PROPS
