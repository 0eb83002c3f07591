#!/usr/bin/env bash
# Android part of the Maven build (see pom.xml): unpacks the AARs, makes R and the resource package with
# Debian's aapt, and writes Robolectric's test config.
#   clean: wipes unpacked AARs and classes when pom.xml changed since the last build
#   res:   the rest, run after maven-dependency-plugin has copied the AARs to target/aar
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ "$1" = clean ]; then
    if [ pom.xml -nt $T/pom.stamp ]; then rm -rf $T/aar $T/aarx $T/classes $T/test-classes $T/res.stamp; fi
    mkdir -p $T && touch $T/pom.stamp
    exit 0
fi

mkdir -p $T/classes $T/test-classes $T/aarx
# Each AAR into its own folder, its classes onto the class path (test AARs onto the test class path).
for aar in $T/aar/*/*/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aarx/$name
    [ -d "$dir" ] && continue
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    case "$aar" in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    # aapt v1 reads neither aapt2's <id name=""/> in values, formats on android: attrs, nor forward @id.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
            's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*"\s+(name="android:)#<attr $1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
    fi
done
case "$(find src/main/res src/main/AndroidManifest.xml src/main/assets -newer $T/res.stamp 2>/dev/null | head -1)" in
    "") [ -f $T/res.stamp ] && [ -f $T/app.ap_ ] && exit 0 ;;
esac

args=(); packages=()
for dir in $T/aarx/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
if ! aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors -M src/main/AndroidManifest.xml \
        -I $FRAMEWORK -S src/main/res "${args[@]}" "${assets[@]}" --extra-packages "$extra" \
        -J $T/generated-sources/r -F $T/app.ap_ > $T/aapt.log 2>&1; then
    cat $T/aapt.log >&2; exit 1
fi
ANDROID_ALL=$(find ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2 -name '*.jar' | head -1)
find $T/generated-sources/r -name R.java > $T/r-files.txt
javac -nowarn -encoding UTF-8 -source 17 -target 17 -cp "$ANDROID_ALL" -d $T/classes @$T/r-files.txt

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.renlelin.app3
EOF
touch $T/res.stamp
