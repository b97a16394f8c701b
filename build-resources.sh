#!/usr/bin/env bash
# Run by Maven: unpacks the libraries into target/classes, makes R and points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes aar r test-classes/com/android/tools
res=() packages=()
for lib in dependency/*; do
    case "$lib" in
        *.aar) dir=aar/$(basename "$lib" .aar)
               unzip -qo "$lib" -d "$dir"
               unzip -qo "$dir/classes.jar" -d classes
               if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
                   res+=(-S "$dir/res")
                   packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
               fi ;;
        *.jar) unzip -qo "$lib" -d classes ;;
    esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.galtedor.results\n' \
    "$PWD/resources.ap_" "$PWD/../src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
