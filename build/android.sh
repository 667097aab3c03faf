#!/usr/bin/env bash
# The Android half of the Maven build, run by exec-maven-plugin in generate-sources:
#  1. copies src/main/java, less the pom's excluded sources, into target/included-sources;
#  2. puts the classes.jar of each AAR (copied by maven-dependency-plugin) onto the class
#     paths: main AARs into target/classes, test-only AARs into target/test-classes;
#  3. runs Debian's aapt over src/main/res and the AARs' res to make the R classes and the
#     binary resource table that Robolectric reads (com/android/tools/test_config.properties);
#  4. gives the R classes the styleable entries of framework attrs newer than aapt's (build/newer_attrs.py).
# Usage: android.sh TARGET_DIR FRAMEWORK_RES_APK EXCLUDED_SOURCES R_PACKAGES ANDROID_ALL_JAR
set -euo pipefail
target=$1 framework=$2 excluded=$3 own_packages=$4 android_jar=$5
base=$(cd "$(dirname "$0")/.." && pwd)
src=$base/src/main/java

# 1. Sources.
rm -rf "$target/included-sources"
mkdir -p "$target/included-sources"
(cd "$src" && find . -type f -printf '%P\n') | sort | awk -v list="$excluded" '
  BEGIN { n = split(list, ex, /[ \t\n]+/) }
  { for (i = 1; i <= n; i++) if (ex[i] != "" && (ex[i] == $0 || (ex[i] ~ /\/$/ && index($0, ex[i]) == 1))) next; print }
' | (cd "$src" && xargs -r cp --parents -t "$target/included-sources")

# 2. AARs (copied by maven-dependency-plugin): each unpacked once, its jars onto a class path.
unpack_aars() { # AAR_DIR CLASSES_DIR
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    [ "$dir/.done" -nt "$aar" ] && [ "$2/.aar-classes" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    find "$dir" -name '*.jar' -exec unzip -qo {} -x 'META-INF/*' -d "$2" \; 2>/dev/null
    [ -d "$dir/res" ] && fresh_res+=("$dir/res")
    touch "$dir/.done"
  done
  touch "$2/.aar-classes"
}
fresh_res=()
unpack_aars "$target/aar/main" "$target/classes"
unpack_aars "$target/aar/test" "$target/test-classes"
[ ${#fresh_res[@]} -eq 0 ] || python3 "$base/build/aapt_compat.py" "$framework" "${fresh_res[@]}"

# 3. Resources. The first commit ships its own R for these packages, with the app's values.
own_r="androidx.activity androidx.viewpager androidx.work"
packages=() res_dirs=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [[ " $own_r " != *" $pkg "* ]] && packages+=("$pkg")
done
for pkg in $own_packages; do packages+=("$pkg"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
python3 "$base/build/newer_attrs.py" "$android_jar" "$target/generated-sources/r" "$target"/aar/main/*.aar
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
