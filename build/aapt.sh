#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes), and makes R and the
# resources apk with Debian's aapt for the app and for each AAR that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
rm -rf "$target/aars"
for file in "$target"/aar-files/*.aar; do
    aar="$target/aars/$(basename "$file" .aar)"
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$OLDPWD/$file")
    if [ -f "$aar/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$OLDPWD/$aar/classes.jar")
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.calvenix.onet2
PROPS
