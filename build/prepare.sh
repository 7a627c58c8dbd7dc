#!/usr/bin/env bash
# Unpacks the registry's AARs into target/classes and makes R and the resource package with aapt.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-jars $T/classes/com/android/tools
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -f "$T/aar-jars/$name.done" ]; then
    unzip -o -q -d "$T/aar-jars/$name" "$aar" classes.jar || true
    [ -f "$T/aar-jars/$name/classes.jar" ] && unzip -o -q -d $T/classes "$T/aar-jars/$name/classes.jar"
    touch "$T/aar-jars/$name.done"
  fi
done
# the build's time in milliseconds, read by the About dialog
mkdir -p $T/generated-res/values
echo "<resources><string name=\"AS_BUILD_TIMESTAMP\">$(date +%s%3N)</string></resources>" > $T/generated-res/values/build.xml
aapt package -f -m -0 "" -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $T/generated-res \
  --auto-add-overlay -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
top=$(pwd)
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.bririmex.mahjong
PROPS
