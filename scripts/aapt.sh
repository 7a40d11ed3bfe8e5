#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res kept for aapt),
# then has Debian's aapt build R.java (app and libraries) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(); pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
    [ -f "$dir/classes.jar" ] && (cd $T/classes && jar xf "../../$dir/classes.jar" && rm -rf META-INF)
    for v in "$dir"/res/values*/values*.xml; do
      [ -f "$v" ] || continue
      sed -i -E '/<declare-styleable/,/<\/declare-styleable>/ { s/(<attr name="android:[A-Za-z]+")[^>\/]*format="[^"]*"/\1/; s/<attr format="[^"]*" (name="android:)/<attr \1/ }' "$v"
      sed -i -E 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g' "$v"
      sed -i -E '/android:lStar/d' "$v"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_
android_custom_package=com.dalrito.kada
P
