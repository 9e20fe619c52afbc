#!/bin/bash
# Run by the pom (generate-sources) from the project root; $1 = a class path holding jetifier-processor.
# Unpacks the AARs that maven-dependency-plugin listed, jetifies uCrop, fixes library res for aapt v1,
# puts AAR classes on the class path, runs aapt once (resource APK + every R.java) and writes
# Robolectric's test_config.properties.
set -euo pipefail
T=target
rm -rf $T/aars $T/jetified $T/generated-sources/r
mkdir -p $T/aars $T/jetified $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
main=$(tr ':' '\n' < $T/aars-main.txt)
res=() extra=()
for aar in $(tr ':' '\n' < $T/aars-all.txt); do
  name=$(basename "$aar" .aar)
  dest=$T/test-classes   # test-only AARs (e.g. androidx.test:monitor from Robolectric)
  if grep -qxF "$aar" <<< "$main"; then dest=$T/classes; fi
  if [[ $name == ucrop-* ]]; then   # built on the old support library
    java -cp "$1" build-tools/Jetify.java "$aar" "$T/jetified/$name.aar"
    aar=$T/jetified/$name.aar
  fi
  d=$T/aars/$name
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
  rm -rf "$dest/module-info.class" "$dest/META-INF/versions"
  [ $dest = $T/classes ] || continue
  if [ -d "$d/res" ]; then
    # aapt v1 text fixes: <id name=> in values, format= on android: attrs, forward "@id/ elsewhere
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
args=(package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_)
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
if [ ${#extra[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi
aapt "${args[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norbefen.photogalleryhiddenimage
EOP
