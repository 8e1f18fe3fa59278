#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs Maven copied, puts each one's classes on the class path
# (target/classes, target/test-classes), then Debian's aapt compiles the app's
# resources with the AARs' res/ into R and the resource APK Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

extract() { # $1 aar dir, $2 output
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

unpack() { # $1 folder of copied .aar files
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    # aapt 1 knows ids only as <item type="id">
    find "$dir" -path '*/res/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
  done
}
unpack "$target/aars"
unpack "$target/test-aars"

res=() packages=()
for dir in "$target"/aars/*/; do
  extract "$dir" "$target/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for dir in "$target"/test-aars/*/; do
  [ -d "$dir" ] && extract "$dir" "$target/test-classes"
done

packages+=(com.android.lanvofen.blecorelib com.lanvofen.android)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/app.ap_" -J "$target/generated-sources/r"

# aapt's R goes straight to target/classes: the hand-written R.java files share
# its paths, and the compiler's excludes keep those out
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac -nowarn --release 17 -d "$target/classes" @"$target/r-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.lanvano.health.android3
PROPS
