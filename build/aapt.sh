#!/bin/bash
# Run by Maven (generate-sources): unpacks the AndroidX AARs, puts their classes on the class
# paths, links the app's res over theirs with Debian's aapt and writes R and the resource apk.
set -e
T=$PWD/target
rm -rf "$T/aars" && mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=() PKGS=()
for aar in "$T"/aar-all/*.aar; do
    name=$(basename "$aar" .aar) dir=$T/aars/$name
    unzip -qo "$aar" -d "$dir"
    # Test-scoped AARs (Robolectric's) go on the test class path only.
    out=$T/classes; [ -e "$T/aar/$name.aar" ] || out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'; done
    [ -e "$T/aar/$name.aar" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt v1 reads AAPT2's <id name="x"/> only as <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        RES+=(-S "$dir/res")
    fi
    PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
if ! out=$(aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
        --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/r" -F "$T/res.apk" 2>&1); then
    echo "aapt failed: $out" >&2; exit 1
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/res.apk
android_custom_package=com.obrezo.aayaandroid
EOF
