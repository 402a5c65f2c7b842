#!/usr/bin/env bash
# Android resources for the Maven build: puts every unpacked AAR's classes on the class path
# (target/classes), links the app's res/ with the AARs' res/ through Debian's aapt into the R classes
# and the resource package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
# the <excluded.sources> list of pom.xml, read here since Maven would change its "$$"
EXCLUDED=$(sed -n '/<excluded.sources>/,/<\/excluded.sources>/p' pom.xml | grep -v 'excluded.sources')
T=target
# the sources to compile: links to src/main/java, less the files pom.xml leaves out
mkdir -p $T
signature=$( (find src/main/java -type f | sort; echo "$EXCLUDED") | md5sum)
if [ ! -d $T/src-main ] || [ "$(cat $T/src-main.sig 2>/dev/null)" != "$signature" ]; then
  rm -rf $T/src-main && cp -rs "$PWD/src/main/java" $T/src-main
  for f in $EXCLUDED; do rm -rf "$T/src-main/$f"; done
  echo "$signature" > $T/src-main.sig
fi
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
stamp=$T/classes/.aar-classes
if [ ! -f $stamp ]; then
  for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p $T/aar/$name && unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' -d $T/aar/$name 2>/dev/null || true
  done
  for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  python3 build/fix-aar-res.py $T/aar
  touch $stamp
fi
res_args=(-S src/main/res)
packages=(com.prinerel.platform.update)
for dir in $T/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
newest=x
[ -f $T/app-resources.apk ] && newest=$(find src/main/res src/main/AndroidManifest.xml build -newer $T/app-resources.apk | head -1)
if ! [ -f $T/app-resources.apk ] || ! [ -f $T/classes/com/beltevan/phone/android/R.class ] || [ -n "$newest" ]; then
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/app-resources.apk
# the R classes are compiled here, before Kotlin, which then reads them as classes
javac -nowarn -encoding UTF-8 -source 8 -target 8 -d $T/classes $(find $T/generated-sources/r -name '*.java') 2>&1 | grep -v '^warning' || true
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app-resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.beltevan.phone.android
PROPS
fi
# The phone's packages, signed with one key as a developer's releases are (the JDK's keytool and
# jarsigner): the installed app (the resource package above) and the update that the stub server
# offers, the app's package as the version that seed.json's new_version names, served from
# test-classes/stubs/server/apk/<its file name>.
KEY=$T/release.keystore
sign() { jarsigner -keystore $KEY -storepass android -sigalg SHA256withRSA -digestalg SHA-256 "$1" release >/dev/null; }
[ -f $KEY ] || keytool -genkeypair -keystore $KEY -storepass android -alias release -keyalg RSA -keysize 2048 \
  -validity 10000 -dname "CN=beltevan release" >/dev/null 2>&1
unzip -l $T/app-resources.apk | grep -q 'META-INF/RELEASE.RSA' || sign $T/app-resources.apk
read -r version url < <(python3 -c 'import json; v = json.load(open("stubs/server/seed.json"))["new_version"]; print(v["version"], v["url"])')
update=$T/test-classes/stubs/server/apk/$(basename "$url")
if [ ! -f "$update" ] || [ -n "$(find $T/app-resources.apk stubs/server/seed.json -newer "$update")" ]; then
  mkdir -p "$(dirname "$update")"
  code=$(echo "$version" | awk -F. '{ print $1 * 10000 + $2 * 100 + $3 }')
  aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
    --version-name "$version" --version-code "$code" --replace-version -F "$update"
  sign "$update"
fi
