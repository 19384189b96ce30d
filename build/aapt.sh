#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes
# (androidx.test's to target/test-libs), their res to aapt, which makes R and the resource apk
# that Robolectric reads through com/android/tools/test_config.properties.
set -e
aars=target/aars
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
for aar in "$aars"/*.aar; do
	dir="${aar%.aar}"
	rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
	out=target/classes
	case "$aar" in */androidx.test.*) out=target/test-libs ;; esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
done
for lib in appcompat-v7 support-compat support-media-compat coordinatorlayout; do
	res+=(-S "$aars/com.android.support.$lib-28.0.0/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
	-J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=in.eldevio.ocha
PROPS
