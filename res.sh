# Run by the pom (antrun, generate-sources). AAR classes -> target/classes; aapt v1 -> R.java for the app
# and every AAR package with res/, plus target/res.apk and the test_config.properties Robolectric reads.
set -e
cd target && mkdir -p aar classes gen test-classes/com/android/tools
S= P=
for a in $(tr : ' ' < aars); do
  d=aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  [ -d $d/res ] && S="$S -S $d/res" && P="$P:$(grep -o ' package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
# aapt2-isms that aapt v1 rejects: <id name=.../>, re-declared format on android: attrs, forward @id refs.
find aar -path '*/res/values*.xml' -exec sed -i -e 's#<id name=\("[^"]*"\)/>#<item type="id" name=\1/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find aar -path '*/res/*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/res.apk
android_custom_package=com.quavebex.dominos
P
