#!/usr/bin/env bash
# Android part of the Maven build (pom.xml calls it at generate-sources):
# unpacks the AARs that maven-dependency-plugin copied out, puts their classes on the class paths,
# patches the few library resources that aapt v1 can't read, and links every resource with aapt v1
# into R classes (the app's and each library package's), the resources apk and the config Robolectric reads.
set -euo pipefail
B=$1
FRAMEWORK=$2
cd "$(dirname "$0")"

unpack() { # $1: aars/<set>, $2: class folder
    for aar in "$B/aars/$1"/*.aar; do
        [ -f "$aar" ] || continue
        local d="$B/aar/$(basename "$aar" .aar)"
        [ -f "$d/.done" ] && continue
        rm -rf "$d"; mkdir -p "$d" "$2"
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        touch "$d/.done"
    done
}
unpack main "$B/classes"
unpack test "$B/test-classes"

libres=(); packages=(com.facebook)
for aar in "$B/aars/main"/*.aar; do
    d="$B/aar/$(basename "$aar" .aar)"
    [ -d "$d/res" ] && libres+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
    -I "$FRAMEWORK" -J "$B/generated-sources/r" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$B/resources.ap_"

config="$B/generated-test-resources/com/android/tools"
mkdir -p "$config" "$B/empty-assets"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$([ -d src/main/assets ] && echo "$PWD/src/main/assets" || echo "$B/empty-assets")
android_resource_apk=$B/resources.ap_
android_custom_package=com.valnotro.playfully
PROPS
