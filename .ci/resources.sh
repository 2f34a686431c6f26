#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes onto the class path (compile scope
# into target/classes, test scope into target/test-classes) and has aapt write R.java for the app
# and each library, and the binary resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
t=target; rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for aar in $t/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")"); d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    if [ "$scope" != test ] && [ -d "$d/res" ]; then
        res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
