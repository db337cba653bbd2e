#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs
# aapt once to make target/resources.ap_ and every R class with the same ids.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
RES=()
PKGS=(com.nortedex.f22share com.nortedex.usermanager com.nortedex.rateusmanager moreapps.alsavio.com.moreapps)
unpack() { # aar, classes folder
    local name=$(basename "$1" .aar) dir=$T/aar-x/$(basename "$1" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$2/META-INF"
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        RES+=(-S "$dir/res")
        PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
    fi
}
for a in $T/aar/*.aar; do [ -f "$a" ] && unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
