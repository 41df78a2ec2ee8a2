#!/usr/bin/env bash
# Unpacks the libraries that Maven copied to target/libs (AARs and the viewpagerindicator apklib),
# puts each AAR's classes.jar into target/classes, then compiles the app's resources with
# Debian's aapt together with every library's res:
# writes R for the app and for each library package, the resource package target/app.ap_,
# and the test_config.properties through which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf "$t/aar" "$t/apklib"
mkdir -p "$t/aar" "$t/apklib" "$t/classes"
for f in "$t"/libs/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$t/classes"; fi
done
unzip -q -o "$t"/libs/com.viewpagerindicator_library.apklib -d "$t/apklib/viewpagerindicator" -x 'libs/*'
# Its private IcsLinearLayout.hasDividerBeforeChildAt would clash with the public one of SDK 35's LinearLayout.
sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$t/apklib/viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java"
res=(-S src/main/res)
pkgs=()
for d in "$t"/apklib/viewpagerindicator "$t"/aar/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
# aapt writes a Manifest class for the declared permission; the app's own Manifest.java stands for it.
rm -f "$t/generated-sources/r/com/sysaro/flippy/app/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.sysaro.flippy.app
PROPS
