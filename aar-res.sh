#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on the
# class path, runs Debian's aapt over the app's and the libraries' resources to make R and the
# resource apk, and writes the file Robolectric reads to find them.
# Usage: aar-res.sh <basedir> <build directory> <app package>
set -euo pipefail
base=$1; out=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aar-res: needs Debian's aapt and android-framework-res"; exit 1; }

classes=$out/classes; testclasses=$out/aar-test-classes
mkdir -p "$classes" "$testclasses" "$out/generated-sources/r" "$out/aar-ids/res/values"

unpack() { # $1 = aar file, $2 = folder for its classes
    local name dir
    name=$(basename "$1" .aar); dir=$(dirname "$1")/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects aapt2's <id/> tag and format= on redeclared android: attributes.
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e \
            's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
              s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g'
    fi
    return 0
}

shopt -s nullglob
for a in "$out"/aar/*.aar; do unpack "$a" "$classes"; done
for a in "$out"/aar-test/*.aar; do
    [ -f "$out/aar/$(basename "$a")" ] && continue
    unpack "$a" "$testclasses"
done
for c in "$classes" "$testclasses"; do
    find "$c" -name module-info.class -delete
    rm -rf "$c/META-INF/versions"
done

# Resource folders and packages of the libraries that have resources.
sargs=(); pkgs=(com.galvimex.andsportfive)
for d in "$out"/aar/*/; do
    [ -d "$d/res" ] || continue
    sargs+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done

# aapt 1 needs every id that the libraries reference with @+id to exist as a resource.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$out"/aar/*/res 2>/dev/null | sed 's/@+id\///' | sort -u \
        | sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$out/aar-ids/res/values/ids.xml"

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
    -S "$base/src/main/res" "${sargs[@]}" -S "$out/aar-ids/res" "${assets[@]}" \
    -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"

cfg=$out/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
