#!/usr/bin/env bash
# Build step (called by pom.xml in generate-sources):
#  0. unpacks each AAR that maven-dependency-plugin copied to target/aars, unzips its classes.jar
#     into target/aar-classes (androidx.test's into target/aar-test-classes), and starts
#     target/classes and target/test-classes afresh from those, so the class paths hold them and no
#     class of a file that has left the build stays behind;
#  1. links src/main/res and the AARs' res/ with Debian's aapt into the R classes
#     (the app's, com.lantavia.websecurity's and each library package's) and target/resources.ap_;
#  2. writes Robolectric's test_config.properties, pointing at that apk and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

for f in $AARS/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$f")
  case $(basename "$d") in androidx.test.*) out=$T/aar-test-classes ;; *) out=$T/aar-classes ;; esac
  mkdir -p $out
  [ -f "$d/classes.jar" ] && (cd $out && jar xf "$OLDPWD/$d/classes.jar")
  # what Debian's aapt (v1) reads differently from aapt2: <id/> tags, formats given to android: attrs
  find "$d" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  touch "$d"
done
rm -rf $T/aar-classes/META-INF/*.SF $T/aar-classes/META-INF/*.RSA $T/aar-classes/META-INF/MANIFEST.MF
# the compiler plugin's record of what it wrote last time would delete library classes now at those paths
rm -rf $T/classes $T/test-classes $T/maven-status
cp -r $T/aar-classes $T/classes
cp -r $T/aar-test-classes $T/test-classes

# resources: library res dirs that hold anything, and each library's package for its R
S_ARGS=(); PKGS=(com.lantavia.websecurity)
for m in $(find $AARS -name AndroidManifest.xml -maxdepth 2 -not -path "$AARS/androidx.test.*" | sort); do
  d=$(dirname "$m")
  p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then S_ARGS+=(-S "$d/res"); fi
done
mkdir -p $T/generated-sources/r
stamp=$T/resources.stamp
# the app's assets (src/main/assets) go into the apk, where Robolectric's AssetManager reads them
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
newest=$(find src/main/res src/main/assets src/main/AndroidManifest.xml tools/resources.sh -newer $stamp 2>/dev/null | head -1 || true)
if [ ! -f $stamp ] || [ -n "$newest" ] || [ ! -f $T/resources.ap_ ]; then
  rm -rf $T/generated-sources/r/*
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${S_ARGS[@]}" "${A_ARGS[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
  touch $stamp
fi

mkdir -p $T/generated-test-resources/com/android/tools
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.chilisecurity.security
PROPS
