#!/usr/bin/env bash
# Android resource + AAR step for a plain Maven build (run by exec-maven-plugin at generate-sources).
#
#   android-res.sh <basedir> <builddir> <main-aars.txt> <test-aars.txt> <res-apk>
#
# main-aars.txt / test-aars.txt: ':'-separated AAR paths written by dependency:build-classpath,
# in pom declaration order (= resource priority: earlier wins, so list dependents before their deps).
#  - unpacks each AAR into <builddir>/aar/NN-<name>/
#  - main AARs: classes.jar + libs/*.jar  -> <builddir>/classes       (compile + test class path)
#  - test AARs: classes.jar + libs/*.jar  -> <builddir>/test-classes  (test class path only)
#  - runs aapt (aapt1, Debian) over the app's manifest/res + every main AAR's res/ and assets/,
#    writing R.java for the app package and (--extra-packages) for the package of every AAR that
#    has an R class (non-empty R.txt) into <builddir>/generated-sources/aapt, and the compiled
#    resources (resources.arsc, binary AndroidManifest.xml, res/) to <res-apk> (.ap_)
set -euo pipefail

basedir=$1 out=$2 main_list=$3 test_list=$4 res_apk=$5
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$out/generated-sources/aapt

rm -rf "$out/aar" "$gen"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$gen" "$(dirname "$res_apk")"

lib_res=() asset_args=() pkgs=()
app_pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
[[ -d $basedir/src/main/assets ]] && asset_args+=(-A "$basedir/src/main/assets")
n=0

unpack() { # <aar> <class-dest> -> sets $dir
  n=$((n + 1))
  dir=$out/aar/$(printf '%02d' "$n")-$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  local j
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -d "$2"
  done
  # aapt1 compatibility of AAR values (both are accepted by aapt2, rejected by aapt1):
  #  <id name="x"/>                        -> <item type="id" name="x"/>
  #  <attr format="float" name="android:y"/> (framework attr re-declared in a styleable) -> format dropped
#  <attr name="android:lStar"/> (API 31, unknown to the framework-res aapt links against) -> dropped;
#  after aapt, R's ColorStateListItem_android_lStar is made an alias of ColorStateListItem_lStar
  if compgen -G "$dir/res/values*/*.xml" > /dev/null; then
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e '/<attr name="android:lStar"\/>/d' \
      "$dir"/res/values*/*.xml
  fi
  return 0
}

IFS=: read -r -a main_aars < "$main_list" || true
IFS=: read -r -a test_aars < "$test_list" || true

for aar in "${main_aars[@]}"; do
  [[ -n $aar ]] || continue
  unpack "$aar" "$out/classes"
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then lib_res+=("$dir/res"); fi
  [[ -d $dir/assets ]] && asset_args+=(-A "$dir/assets")
  # an R class only for AARs that had one (non-empty R.txt); an AAR without R.txt symbols cannot reference R
  [[ -s $dir/R.txt ]] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ -n $pkg && $pkg != "$app_pkg" && " ${pkgs[*]} " != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
done
for aar in "${test_aars[@]}"; do
  [[ -n $aar ]] || continue
  unpack "$aar" "$out/test-classes"
done

# aapt1 only resolves @id/x if x is already known; aapt2-built AARs (and aapt2-era app layouts) use
# forward references like app:layout_constraintEnd_toStartOf="@id/later_view". Declare every
# @+id/ name up front in a lowest-priority values file.
ids=$out/aapt-ids/res/values
mkdir -p "$ids"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$basedir/src/main/res" "${lib_res[@]}" || true; } \
    | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$ids/aapt-ids.xml"
lib_res+=("$out/aapt-ids/res")
res_args=()
for d in "${lib_res[@]}"; do res_args+=(-S "$d"); done

extra_args=()
if ((${#pkgs[@]})); then extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$manifest"
     -I "$FRAMEWORK_RES"
     -S "$basedir/src/main/res" "${res_args[@]}"
     "${asset_args[@]}"
     "${extra_args[@]}"
     -J "$gen"
     -F "$res_apk")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"
"${cmd[@]}"

# core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar; point it at the app-namespace lStar slot
for r in $(grep -rlE 'int ColorStateListItem_lStar ?=' "$gen" || true); do
  sed -i -E 's#^(\s*public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);)#\1\n    public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
done
