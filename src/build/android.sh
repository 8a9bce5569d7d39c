#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths (target/classes, target/test-classes), and runs aapt once to
# make R for the app, for each library whose R is used, and for the vendored com.draravel.IndiUpi,
# plus the resource package and the test_config.properties that Robolectric reads.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=(-S src/main/res)
packages=com.draravel.IndiUpi
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null
    done
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
done
if ! log=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
      -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.apk" --extra-packages "$packages" 2>&1); then
  echo "$log" >&2
  exit 1
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.lorvono.player
PROPS
