#!/bin/sh
# Build step run by Maven (exec-maven-plugin) at generate-sources. Maven puts no AAR on a class
# path, so this unpacks each AAR that maven-dependency-plugin copied into target/aar, puts its
# classes into target/classes, and links the app's resources with theirs through aapt into R
# (target/generated-sources/r) and target/resources.ap_, which Robolectric loads.
set -e
cd "$(dirname "$0")"
top=$(pwd)
mkdir -p target/classes target/generated-sources/r
res="" packages=""
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$lib" ] && (cd target/classes && jar xf "$top/$lib")
    done
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --custom-package mobi.brinerix.celebritymobile --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.ap_
