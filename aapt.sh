#!/usr/bin/env bash
# Run by Maven at generate-sources: prepares the unpacked AARs, puts their classes on the class path,
# links the app's and the libraries' resources with Debian's aapt into one package, writes the R classes,
# and tells Robolectric where the package and the manifest are.
set -euo pipefail
build=$1
cd "$(dirname "$0")"
aar=$build/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
for file in "$aar"/*.aar; do
  [ -d "${file%.aar}" ] || unzip -q -o "$file" -d "${file%.aar}"
done

# aapt v1 rejects three things in the AARs' resources: <id/> in values, format= on android: attributes
# in styleables, and ids used before the @+id that declares them.
find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' {} +
find "$aar" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

res=(-S src/main/res)
packages=()
for dir in "$aar"/*/; do
  dir=${dir%/}
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.extracted" ]; then
    (cd "$build/classes" && jar xf "$dir/classes.jar") && touch "$dir/.extracted"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is kept by hand in src/main/java.
    [ "$package" = androidx.cardview ] || packages+=("$package")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$extra" -J "$build/generated-sources/r" -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mileren.dczt.vivo
PROPS
