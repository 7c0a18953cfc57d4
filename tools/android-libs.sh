#!/bin/sh
# Joins the Android libraries (.aar) to the Maven build, as the Android Gradle plugin would:
# their classes.jar onto the class path, their res/ compiled with the app's by Debian's aapt into R and
# the resource package that Robolectric loads; and mirrors the sources that the build compiles.
# usage: android-libs.sh AAR_DIR CLASSES_DIR R_DIR RESOURCE_APK FRAMEWORK_APK SOURCES_DIR EXCLUDES
set -e
aars=$1 classes=$2 r=$3 apk=$4 framework=$5 sources=$6 excludes=$7
cd "$(dirname "$0")/.."

# the compiled sources: src/main/java and stubs/, less the files the build leaves out
rm -rf "$sources"
mkdir -p "$sources"
cp -rs "$PWD/src/main/java/." "$PWD/stubs/." "$sources/"
for f in $(echo "$excludes" | tr ',' ' '); do rm -rf "$sources/$f"; done

mkdir -p "$classes" "$r"
extra=""
resdirs=""
for aar in "$aars"/*.aar; do
    lib=${aar%.aar}/
    rm -rf "$lib"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' R.txt AndroidManifest.xml -d "$lib" 2>/dev/null || true
    for jar in "$lib"classes.jar "$lib"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$lib"res ]; then
        # aapt2's <id> tag, in the form that aapt reads
        find "$lib"res -name '*.xml' -path '*values*' -exec sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' {} +
        resdirs="$resdirs -S ${lib}res"
    fi
    if [ -s "$lib"R.txt ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib"AndroidManifest.xml | head -n 1)
        extra="$extra${extra:+:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res $resdirs -A src/main/assets -I "$framework" -J "$r" --extra-packages "$extra" -F "$apk"
# the build's constants, as the Android build writes them
mkdir -p "$r/com/zalrovan/seabattle"
cat > "$r/com/zalrovan/seabattle/BuildConfig.java" <<JAVA
package com.zalrovan.seabattle;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.zalrovan.seabattle";
    public static final String BUILD_TYPE = "debug";
}
JAVA
