#!/usr/bin/env bash
# Generate-sources step of the Maven build (called by exec-maven-plugin):
#  - writes target/classpath.txt (test classpath, for javac on single files),
#  - jetifies the support-library AARs, unpacks every AAR, fixes the three aapt2-only constructs in their res,
#  - puts each AAR's classes.jar and libs/*.jar into target/classes,
#  - runs aapt (v1) once over the app's res and every AAR's res: R.java for the app and every AAR package
#    (target/generated-sources/r) and the binary resources target/resources.ap_ that Robolectric loads.
# Usage: gen-res.sh <basedir> <build dir>. GEN_RES_DIR / GEN_MANIFEST override src/main/res / the manifest.
set -euo pipefail
base=$1
tgt=$2
res=${GEN_RES_DIR:-$base/src/main/res}
manifest=${GEN_MANIFEST:-$base/src/main/AndroidManifest.xml}
framework=/usr/share/android-framework-res/framework-res.apk
aars=$tgt/aars
unpacked=$tgt/aar
classes=$tgt/classes
jetified=$tgt/jetified
apk=$tgt/resources.ap_
rdir=$tgt/generated-sources/r
mkdir -p "$unpacked" "$classes" "$jetified" "$rdir"

# Classpath for developers: target/classes first, the jars Maven resolved after it (AAR files left out).
{ printf '%s' "$classes:$tgt/test-classes:$tgt/test-aar-classes"
  tr ':' '\n' < "$tgt/classpath-deps.txt" | grep -v '\.aar$' | sed 's/^/:/' | tr -d '\n'; echo; } > "$tgt/classpath.txt"

# Libraries built against the support library: rewrite them to AndroidX (classes, res, manifest).
jet_args=()
for name in com.afollestad.material-dialogs.core-0.9.6.0 me.zhanghai.android.materialprogressbar.library-1.4.2 \
        com.weiwangcn.betterspinner.library-material-1.1.0; do
    if [ ! -s "$jetified/$name.aar" ] || [ "$aars/$name.aar" -nt "$jetified/$name.aar" ]; then
        jet_args+=("$aars/$name.aar" "$jetified/$name.aar")
    fi
done
if [ ${#jet_args[@]} -gt 0 ]; then
    echo "gen-res: jetifying $(( ${#jet_args[@]} / 2 )) AAR(s)"
    java -cp "$tgt/jetifier-lib/*" "$base/tools/Jetify.java" "${jet_args[@]}"
fi

# Unpack each AAR once (again when the file changes) and make its res acceptable to aapt v1.
changed=0
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    src=$aar
    [ -f "$jetified/$name.aar" ] && src=$jetified/$name.aar
    dir=$unpacked/$name
    if [ -f "$dir/.ok" ] && [ ! "$src" -nt "$dir/.ok" ]; then continue; fi
    rm -rf "$dir"
    unzip -q -o "$src" -d "$dir"
    if [ -d "$dir/res" ]; then
        # <id name="x"/> -> <item type="id" name="x"/>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id( +)name="([^"]*)"( *)/>#<item type="id" name="\2"/>#g' {} +
        # format="..." on android: attrs inside declare-styleable
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E -e 's#(<attr +name="android:[^"]*") +format="[^"]*"#\1#g' \
                -e 's#<attr +format="[^"]*" +(name="android:[^"]*")#<attr \1#g' {} +
        # forward @id/x references in layouts -> @+id/x
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.ok"
    changed=1
done

# AAR classes into target/classes (again after a clean of target/classes or a changed AAR).
if [ $changed = 1 ] || [ ! -f "$classes/.aar-classes" ]; then
    echo "gen-res: extracting AAR classes into $classes"
    for dir in "$unpacked"/*/; do
        for jar in "$dir"classes.jar "$dir"libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
    done
    # A class that stubs/java stands in for is compiled from there, never taken from an AAR.
    (cd "$base/stubs/java" && find . -name '*.java') | while read -r f; do
        rm -f "$classes/${f%.java}.class" "$classes/${f%.java}"\$*.class
    done
    touch "$classes/.aar-classes"
fi

# Classes of Robolectric's AAR dependencies, for the test classpath only.
if [ ! -d "$tgt/test-aar-classes" ]; then
    for aar in "$tgt"/test-aars/*.aar; do
        unzip -q -o -d "$tgt/test-aar-classes" "$aar" classes.jar
        unzip -q -o -d "$tgt/test-aar-classes" "$tgt/test-aar-classes/classes.jar"
        rm "$tgt/test-aar-classes/classes.jar"
    done
fi

# One aapt call, skipped when nothing it reads is newer than its output.
if [ -s "$apk" ] && [ -f "$rdir/.inputs" ] && [ "$(cat "$rdir/.inputs")" = "$res $manifest" ] \
        && [ -z "$(find "$res" "$manifest" "$base/src/main/assets" "$unpacked" "$0" -newer "$apk" 2>/dev/null | head -1)" ]; then
    echo "gen-res: resources up to date"
    exit 0
fi
sargs=(-S "$res")
packages=()
rm -rf "$tgt/assets"
mkdir -p "$tgt/assets"
[ -d "$base/src/main/assets" ] && cp -a "$base/src/main/assets/." "$tgt/assets/"
for dir in "$unpacked"/*/; do
    [ -d "$dir/res" ] && sargs+=(-S "${dir}res")
    [ -d "$dir/assets" ] && cp -a -n "$dir/assets/." "$tgt/assets/"
    pkg=$(grep -o -m1 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != io.desarrollar.basebuilder ] && packages+=("$pkg")
done
# An R class for each AAR package that some code uses (AAR classes or our sources); all of them would be
# ~200 MB of R.java, and nothing loads the R class of a package that no code names.
printf '%s\n' "${packages[@]}" | sort -u > "$tgt/aar-packages.txt"
sed 's#\.#/#g; s#$#/R$#' "$tgt/aar-packages.txt" > "$tgt/aar-packages.pat"
{ grep -rhoaF --include='*.class' -f "$tgt/aar-packages.pat" "$classes" | sed 's#/R\$$##; s#/#.#g' || true
  grep -rhoF -f <(sed 's#$#.R#' "$tgt/aar-packages.txt") "$base/src/main/java" "$base/stubs/java" 2>/dev/null \
      | sed 's#\.R$##' || true
} | sort -u > "$tgt/r-packages.txt"
extra=$(paste -sd: "$tgt/r-packages.txt")
rm -rf "$rdir" "$apk"
mkdir -p "$rdir"
echo "gen-res: aapt over $(( ${#sargs[@]} / 2 )) res dirs, $(wc -l < "$tgt/r-packages.txt") extra packages"
aapt package -f -m --auto-add-overlay -M "$manifest" "${sargs[@]}" -A "$tgt/assets" -I "$framework" \
    --extra-packages "$extra" -J "$rdir" -F "$apk"
echo "$res $manifest" > "$rdir/.inputs"
