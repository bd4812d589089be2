#!/usr/bin/env bash
# Android build step that Maven runs before compiling (see pom.xml):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar: its classes (classes.jar
#     and libs/*.jar) go into target/classes, so they are on the compile and test class path;
#  2. copies each AAR's res, rewritten where Debian's aapt (v1) can't read it as it is;
#  3. runs aapt over the app's res, the stand-ins' res and the libraries' res: R for the app and
#     every package whose R the code imports, and the resource package that Robolectric loads;
#  4. writes test_config.properties, through which Robolectric finds that package and the manifest.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aar"; work="$target/aar-unpacked"; classes="$target/classes"; gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "prepare.sh: aapt is missing (apt-get install aapt android-framework-res)"; exit 1; }
mkdir -p "$work" "$classes" "$gen"
stamp="$work/.stamp"
packages=(com.quadavel.universal com.google.zxing com.bigkoo.pickerview)
res_args=(-S "$base/src/main/res")
[ -d "$base/stubs/src/main/res" ] && res_args+=(-S "$base/stubs/src/main/res")
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt v1: ids as <item type="id">, '@id/' references declared with '+',
      # and no format on an android: attribute inside a styleable.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    fi
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -f "$classes/module-info.class"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/app.ap_"
# the same aapt inputs, for a developer's quick compile check
{ printf 'res_args=('; printf '%q ' "${res_args[@]}"; printf ')\npackages=%q\n' "$(IFS=:; echo "${packages[*]}")"; } > "$target/aapt-inputs.sh"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.quadavel.print.dl
PROPS
