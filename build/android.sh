#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks each AAR from target/aars, puts its classes.jar into target/classes, makes R.java for the app,
# the vendored libraries and every AAR with one aapt call, packs the resources into target/app.ap_ and
# writes the config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-unpacked

res_args=()
pkgs=(com.luck.picture.lib com.xinlan.imageeditlibrary com.netease.nimlib)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
    # Debian's aapt (v1) refuses <id name="x"/> in values.xml
    [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # the old support library's resources clash with AndroidX's; only its classes are used
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $pkg != android.support.* ]]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I $FRAMEWORK --extra-packages "$extra" -F $T/app.ap_ >/dev/null

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.axiaodiao.huacha
EOF
