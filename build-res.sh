#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res/ for aapt),
# makes R for the app's packages and the AARs' with Debian's aapt, writes the resource package
# and assets that Robolectric loads, and names them in test_config.properties.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r $T/assets
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
RES="-S src/main/res -S stubs/res"
PKGS="com.torrovia.hybridcore:com.torrovia.upgradesplash:com.torrovia.imagepicker"
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
cp -r src/main/assets/. $T/assets/
(cd src/main/web && zip -qrX ../../../$T/assets/web.zip .)
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml $RES -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)/$T
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.torrovia.maosui
P
