#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that copy-dependencies put in target/aar, puts
# its classes in target/classes, and has Debian's aapt compile the app's res with the AARs' res into
# R classes (target/generated-sources/r) and the binary resources Robolectric loads.
set -e
cd target
mkdir -p classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd classes && jar xf "../$jar")
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows ids only in the <item type="id"> form
        sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/' "$dir"/res/values/values.xml 2>/dev/null || true
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
