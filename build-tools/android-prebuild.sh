#!/usr/bin/env bash
# Android pre-build for a plain Maven + Robolectric project (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources:
#   android-prebuild.sh <basedir> <build dir> <app package> <framework-res.apk> <local repo> [no-compress exts]
# Inputs written just before by maven-dependency-plugin:build-classpath:
#   <build>/aars/main.txt  compile-scope AAR files, ':'-separated, in Maven's dependency order
#   <build>/aars/test.txt  test-scope AAR files (Robolectric's androidx.test:monitor, ...)
# Outputs:
#   <build>/aars/{main,test}/<groupId path>/<artifactId>/<version>/   each AAR unpacked
#   <build>/classes, <build>/test-classes   + the classes of every AAR's classes.jar and libs/*.jar
#   <build>/generated-sources/r             R.java of the app and of every library package
#   <build>/aapt/resources.ap_              compiled resources + manifest + assets (for Robolectric)
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; FRAMEWORK=$4; REPO=$5; NOCOMPRESS=${6:-}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() {  # unpack <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1. unpack AARs (the maven-dependency-plugin has no unarchiver for type "aar")
declare -a MAIN_DIRS=()
for scope in main test; do
  list=$OUT/aars/$scope.txt
  [ -s "$list" ] || continue
  IFS=: read -r -a aars < "$list" || true   # no trailing newline: read returns 1
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    rel=${aar#REPO/}                                  # androidx/core/core/1.1.0/core-1.1.0.aar
    dir=$OUT/aars/$scope/$(dirname "$rel")
    aar=$REPO/$rel
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; unpack "$aar" "$dir"; touch "$dir/.unpacked"
    fi
    # 2. Maven puts no AAR on a class path: expand classes.jar + libs/*.jar into the output folder
    dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unpack "$jar" "$dest"
    done
    [ "$scope" = main ] && MAIN_DIRS+=("$dir")
  done
done

# 3. aapt: app res first (first -S wins), then every library's res/ as an overlay, in
#    dependency order; one R class per library package (--extra-packages), same ids everywhere
GEN=$OUT/generated-sources/r; APK_DIR=$OUT/aapt
rm -rf "$GEN" "$APK_DIR"; mkdir -p "$GEN" "$APK_DIR"
res_args=(-S "$BASE/src/main/res"); pkgs=()
[ -d "$BASE/stubs/res" ] && res_args+=(-S "$BASE/stubs/res")   # the stand-in widgets' attributes
for dir in "${MAIN_DIRS[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
nocomp=(); for ext in $NOCOMPRESS; do nocomp+=(-0 "$ext"); done   # e.g. "pdf": openFd() needs stored assets
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  "${res_args[@]}" "${assets[@]}" "${nocomp[@]}"
  -I "$FRAMEWORK"
  -J "$GEN"
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
  -F "$APK_DIR/resources.ap_")
printf '%q ' "${cmd[@]}" > "$APK_DIR/aapt-command.txt"; echo >> "$APK_DIR/aapt-command.txt"
"${cmd[@]}"
cp "$BASE/src/main/AndroidManifest.xml" "$APK_DIR/AndroidManifest.xml"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R.java for app + ${#pkgs[@]} library packages," \
     "resources.ap_ $(stat -c %s "$APK_DIR/resources.ap_") bytes (command in $APK_DIR/aapt-command.txt)"
