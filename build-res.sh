#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt, before Kotlin compiles: unpacks the AARs that Maven
# copied to target/aar, puts their classes in target/classes, makes R for the app and each AAR
# package, the resources apk, and the config through which Robolectric loads that apk.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
mkdir -p $t/gen $t/classes/com/android/tools
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] || continue
  # aapt v1 reads ids as <item type="id"> only
  find "$d/res" -path "*/values*/*.xml" -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" com.norrivex.lototo2 \
  > $t/classes/com/android/tools/test_config.properties
