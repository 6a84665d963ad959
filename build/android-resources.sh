#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs, builds the database asset from its schema, makes R
# and the resource apk with Debian's aapt, and writes Robolectric's test_config.properties.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)

rm -rf "$target/aar" "$target/aar-classes"
mkdir -p "$target/aar-classes"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/aar-classes" -x 'META-INF/*'
    fi
    case $name in
        com.android.support.*|android.arch.*)
            if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            ;;
    esac
done

assets="$target/assets"
rm -rf "$assets"
mkdir -p "$assets/databases"
sqlite3 "$assets/databases/mh_wsso_srv_gp.db" < "$root/src/main/sql/mh_wsso_srv_gp.sql"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" -A "$assets" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elbevo.mh.wsso.gs
PROPS
