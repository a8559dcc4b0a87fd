#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources with aapt (R and the resource apk
# that Robolectric reads). Called by the pom in generate-sources with framework-res.apk and the build folder.
set -euo pipefail
framework_res=$1
t=$2
res_args=() packages=()
for scope in main test; do
  classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
  mkdir -p "$classes"
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: the jar holds nothing but META-INF
      [ -e "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; }
    done
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p $t/generated-sources/aapt
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework_res" --extra-packages "$(IFS=:; echo "${packages[*]}")" "${assets[@]}" \
  -J $t/generated-sources/aapt -F $t/rwadiagnose-res.apk
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/rwadiagnose-res.apk
PROPS
