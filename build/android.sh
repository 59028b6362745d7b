#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (pom.xml). Maven puts no AAR on a class path, so
# this unpacks the AARs that maven-dependency-plugin copied to target/aar: the classes of main
# ones go to target/classes, those of test-only ones to target/test-classes. Debian's aapt then
# makes R (for the app, com.selvinex.aplication.template and each library that reads its own R)
# and the packaged resources that Robolectric finds through test_config.properties.
set -euo pipefail
base=$1
out=$base/target
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen"

res_args=()
packages=com.selvinex.aplication.template
for scope in main test; do
    classes=$out/classes
    [ "$scope" = test ] && classes=$out/test-classes
    while IFS= read -r aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
        done
        if [ "$scope" = main ]; then
            # androidx 1.0.0 holds the same resources as support 28.0.0, under formats aapt
            # counts as conflicting: their R comes from the support ones.
            [ -d "$dir/res" ] && [[ $dir != $out/aar/main/androidx/* ]] && res_args+=(-S "$dir/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            # com.facebook.ads.R stays as the sources give it.
            case ":$packages:" in *":$package:"*) ;; *)
                [ "$package" != com.facebook.ads ] && packages=$packages:$package ;;
            esac
        fi
    done < <(find "$out/aar/$scope" -name '*.aar' | sort)
done

aapt package -f -m --auto-add-overlay -J "$gen" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" --extra-packages "$packages"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.WaterfallsFramesForPhotos
PROPS
