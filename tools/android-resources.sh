#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that the dependency plugin copied
# to target/aar, puts their classes on the class path, builds R and the resource table with
# Debian's aapt, and tells Robolectric where the manifest and the resource table are.
set -euo pipefail
base=$1
target=$base/target
work=$target/aar-unpacked
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    case $name in
        # test-scoped AARs that Robolectric brings: classes for the tests only
        androidx.test*)
            unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
            continue ;;
    esac
    if [[ -f $dir/classes.jar ]]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talbedex.holdingtaxapps
PROPS
