#!/bin/sh
# Unpacks the AAR dependencies (target/aars) onto the class path and runs aapt: R for the app,
# the Kotlin SDK and each AAR's package, and the resource package Robolectric reads.
set -e
t=target
mkdir -p $t/aar $t/classes $t/compile-src $t/test-classes/com/android/tools
pkgs=com.lorvera.sdk
res=""
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs:$p"
  # androidx resources repeat the support library's under other formats: its R carries them
  case $p in androidx.*) ;; *) [ -d "$d/res" ] && res="$res -S $d/res" ;; esac
done
aapt package -f -m --auto-add-overlay -J $t/compile-src -M src/main/AndroidManifest.xml \
  -S src/main/res $res --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
base=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.soldezo
PROPS
