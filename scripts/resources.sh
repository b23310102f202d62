#!/bin/sh
# Maven puts no AAR on a class path: this unpacks each AAR that maven-dependency-plugin copied to
# target/aars, puts its classes in target/classes, compiles its resources with the app's by aapt into
# the R classes and a resource package, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""
PKGS=""
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    # aapt 10 reads no <id> tag in values files
    for f in "$d"/res/values*/*.xml; do
      [ -f "$f" ] && sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' "$f"
    done
  fi
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.oblevan.vicky.utara
PROPS
