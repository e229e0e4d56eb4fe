#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that the dependency plugin copied to target/aars, puts
# their jars' classes on the class path, compiles the app's res and assets with the AARs' res into R
# (target/generated-sources/aapt) and target/resources.ap_ with Debian's aapt, and writes Robolectric's
# test config. Debian's aapt is v1 with the API 29 framework; the exploded AAR res is mended for it first.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/exploded $T/generated-sources/aapt
res_dirs=()
asset_dirs=()
packages=()

mend_res() {  # aapt2-only forms that aapt v1 rejects
  local res=$1
  find "$res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<id name="([^"]*)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
    s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
  ' {} +
  find "$res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
}

for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  [ -d $T/aars/$scope ] || continue
  while IFS= read -r aar; do
    rel=${aar#$T/aars/$scope/}
    dir=$T/exploded/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
      done
      [ -d "$dir/res" ] && mend_res "$dir/res"
      touch "$dir/.done"
    fi
    [ $scope = main ] || continue
    case $rel in com/android/support/*) continue ;; esac   # androidx holds the same res names
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    [ -d "$dir/assets" ] && asset_dirs+=(-A "$dir/assets")   # merged into the APK's assets, as Gradle does
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done < <(find $T/aars/$scope -name '*.aar' | sort)
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  "${assets[@]}" "${asset_dirs[@]}" -I $FRAMEWORK -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixlalia.mixtapes
EOF
