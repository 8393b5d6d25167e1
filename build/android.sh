#!/bin/bash
# Android steps that Maven has no plugin for: unpacks the AARs that dependency:copy-dependencies
# put under target/aar-main and target/aar-test, compiles the resources with Debian's aapt into R
# classes and the resource APK that Robolectric loads, lays the AARs' classes on the class paths,
# and makes the panel stub's key and the trust store that the tests' JVM is given.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/stub
rm -rf $T/generated-sources/aapt && mkdir -p $T/generated-sources/aapt

for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for aar in $T/aar-$scope/*.aar; do
        d=$T/aar-x/$scope/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -q "$aar" -d "$d"
        # The first archive that holds a class wins (-n).
        [ -f "$d/classes.jar" ] && unzip -qn "$d/classes.jar" -d $out
        for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qn "$jar" -d $out; done
        if [ -d "$d/res" ]; then
            # aapt 1 and framework-res 29 read neither of these forms.
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e '/<attr name="android:lStar"\/>/d' \
                -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        fi
    done
done

res=()
packages=()
for d in $T/aar-x/main/*; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" -J $T/generated-sources/aapt \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F $T/ralbeza-tv.apk
# src/main/java holds the app's own R with its fixed ids.
rm -f $T/generated-sources/aapt/com/ralbeza/tv/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/ralbeza-tv.apk
android_custom_package=com.ralbeza.tv
PROPS

if [ ! -f $T/stub/trust.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=streaming.example \
        -addext subjectAltName=DNS:streaming.example -keyout $T/stub/key.pem -out $T/stub/cert.pem 2>/dev/null
    keytool -importcert -noprompt -alias panel -file $T/stub/cert.pem -keystore $T/stub/trust.p12 \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
