#!/usr/bin/env bash
# Fetches React Native 0.55.4 and the React Native packages the app uses from npm (no Maven repository
# serves them) into target/npm: RN's AAR joins the others, the packages' Android sources are source roots.
# Unpacks the AARs that copy-dependencies put in target/aars (classes into target/classes),
# puts the classes of Robolectric's AARs in target/test-classes, runs aapt once over the app's and the AARs' resources to make R and target/resources.ap_,
# and writes the test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
NPM="react-native@0.55.4 react-native-vector-icons@4.6.0 react-native-image-picker@0.26.10 react-native-randombytes@3.2.0 react-native-send-intent@1.0.25"
if [ ! -f $T/npm/done ]; then
    rm -rf $T/npm
    mkdir -p $T/npm
    (cd $T/npm && npm pack --silent $NPM > /dev/null)
    for tgz in $T/npm/*.tgz; do
        dir=$T/npm/$(basename "$tgz" .tgz | sed 's/-[0-9][0-9.]*$//')
        mkdir -p "$dir"
        tar xzf "$tgz" -C "$dir" --strip-components=1 package/android
    done
    touch $T/npm/done
fi
cp $T/npm/react-native/android/com/facebook/react/react-native/0.55.4/react-native-0.55.4.aar $T/aars/
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S $T/npm/react-native-image-picker/android/src/main/res)
pkgs=(com.imagepicker)
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Robolectric's own AARs: classes only, for the tests
for aar in $T/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$aar")" ]; then
        unzip -p "$aar" classes.jar > $T/test.jar
        unzip -qo $T/test.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null
    fi
done
rm -f $T/test.jar
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I "$FRAMEWORK" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.priviro.services
PROPS
