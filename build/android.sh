#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-sources:
# unpacks the AAR dependencies onto the class paths, makes R and the resource APK with aapt,
# tells Robolectric where they are, and makes the stand-in portal's certificate.
# Usage: android.sh <project dir> <runtime AAR list> <test AAR list>
set -euo pipefail
base=$1; target=$base/target; work=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=(); packages=()
# unpack <list file> <classes dir>: each AAR's classes (and libs) go straight into the classes dir
unpack() {
  local list=$1 out=$2 aar dir jar
  [ -s "$list" ] || return 0
  for aar in $(tr ':' ' ' < "$list"); do
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = "$target/classes" ]; then
      if [ -d "$dir/res" ]; then
        # aapt 1 knows no <id name="x"/> shorthand
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        resdirs+=(-S "$dir/res")
      fi
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}
unpack "$2" "$target/classes"
unpack "$3" "$target/test-classes"
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.seltedex.center
EOF

# The stand-in portal's key and the client's trust store (stubs/portal)
portal=$target/portal
if [ ! -f "$portal/trust.p12" ]; then
  mkdir -p "$portal"
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=gamecenter.example -ext SAN=dns:gamecenter.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$portal/portal.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias portal -keystore "$portal/portal.p12" -storepass changeit -file "$portal/portal.cer"
  keytool -importcert -noprompt -alias portal -file "$portal/portal.cer" \
    -keystore "$portal/trust.p12" -storetype PKCS12 -storepass changeit
fi
