#!/bin/bash
# Called by Maven in generate-sources, after maven-dependency-plugin has written the paths of the
# AARs in the local repository to target/aars-main.txt (compile + runtime scope) and
# target/aars-all.txt (all scopes), ':'-separated.  It
#  1. unpacks each AAR into target/aar/<name>/ and its classes.jar (and libs/*.jar) into
#     target/classes, or target/test-classes for a test-only AAR, so Maven's class paths see them;
#  2. runs aapt (v1) over the app's res/ and every main AAR's res/, writing R.java for the app
#     package and every library package into target/generated-sources/r and the linked
#     resources to target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
main=":$(cat $T/aars-main.txt):"
rm -rf "$GEN" $T/ids
mkdir -p "$GEN" $T/aar $T/classes $T/test-classes/com/android/tools $T/ids/values

resdirs=() pkgs=()
IFS=: read -ra aars < $T/aars-all.txt || true   # the file has no final newline
for aar in "${aars[@]}"; do
  d=$T/aar/$(basename "$aar" .aar)/
  if ! [ "$d" -nt "$aar" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    # Rewrite what aapt v1 (Android 10) cannot read but aapt2 can.
    if [ -d "$d"res ]; then
      find "$d"res -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    fi
  fi
  dest=$T/test-classes
  [[ $main == *":$aar:"* ]] && dest=$T/classes
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  [ $dest = $T/classes ] || continue
  [ -d "$d"res ] && resdirs+=("$d"res)
  [ -s "$d"R.txt ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
done

# aapt v1 wants an id declared before a layout refers to it by @id/ (aapt2 does not):
# declare every @+id/ name of every res dir up front
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "${resdirs[@]}" | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/ids/values/ids.xml

extra=$(IFS=:; echo "${pkgs[*]}")
S=(); for r in src/main/res "${resdirs[@]}" $T/ids; do S+=(-S "$r"); done
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${S[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  -F $T/resources.ap_
{ set +x; } 2>/dev/null

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zalvoria.calculator
PROPS
