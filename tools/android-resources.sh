#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that copy-dependencies left in target/aars and
# target/test-aars, puts their classes on the class paths, and runs Debian's aapt over the app's
# and the AARs' resources, giving the R sources and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."; root=$PWD
unpack() {
  for aar in $1/*/*.aar; do
    d=$(dirname $aar)
    (cd $d && jar xf *.aar)
    mkdir -p $2
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then (cd $2 && jar xf $root/$j); fi
    done
  done
}
unpack target/aars target/classes
for d in target/test-aars/*/; do
  if [ -d target/aars/$(basename $d) ]; then rm -rf $d; fi
done
unpack target/test-aars target/test-classes

res=(); pkgs=()
for d in target/aars/*/; do
  if [ -d $d/res ]; then
    res+=(-S $d/res)
    # Debian's aapt reads <item type="id"> only, not aapt2's <id>.
    grep -rl '<id name=' $d/res | xargs -r sed -i 's|<id name=\([^/]*\)/>|<item type="id" name=\1/>|g'
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages $(IFS=:; echo "${pkgs[*]}")

mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.valvivo.broken_screen_prank\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/target/resources.ap_ > target/test-classes/com/android/tools/test_config.properties
