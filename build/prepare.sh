#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml). Three jobs:
#  1. copies src/main/java to target/src, less the files that build/excluded.txt lists
#     (paths under src/main/java; a line ending in / names a folder; # starts a comment);
#  2. takes classes.jar (and libs/*.jar) out of each AAR that Maven copied to target/aars and
#     unpacks them into target/classes, so that they are on the compile and test class path;
#  3. runs Debian's aapt over src/main/res, src/main/assets and the AARs' res/: R for the app, for the other R
#     packages the files import and for each AAR's package, plus target/resources.ap_, the
#     resource APK that Robolectric loads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/src" && mkdir -p "$T/src"
python3 - <<'PY'
import os, shutil
excl = [l.split('#')[0].strip() for l in open('build/excluded.txt')]
files = {e for e in excl if e and not e.endswith('/')}
dirs = tuple(e for e in excl if e.endswith('/'))
n = 0
for root, _, names in os.walk('src/main/java'):
    for name in names:
        rel = os.path.relpath(os.path.join(root, name), 'src/main/java')
        if rel in files or rel.startswith(dirs):
            continue
        dst = os.path.join('target/src', rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy2(os.path.join(root, name), dst)
        n += 1
total = sum(len(f) for _, _, f in os.walk("src/main/java"))
print(f"prepare: {n} of the {total} files in src/main/java go into the build")
PY

mkdir -p "$T/aar" "$T/classes"
pkgs=()
resdirs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    # framework-res.apk is API 29: resources for later APIs cannot link against it.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -exec rm -rf {} + 2>/dev/null || true
    # aapt 10 takes ids only as <item type="id">, android: attrs in a styleable only without format=,
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' {} +
    # nor a layout's @id/ ahead of the @+id/ that makes it.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  pkgs+=("$pkg")
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done

extra=(com.white.light.popkon com.white.light.popkon.commonui com.white.light.popkon.unlock.impl com.white.light.valvora.discover "${pkgs[@]}")
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.white.light.valvora
PROPS
