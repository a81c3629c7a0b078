#!/bin/bash
# Unpacks a module's AARs (classes into target/classes, res kept apart) and runs aapt over the app's manifest and res
# with each AAR's res, writing R for the app, every AAR package and any extra packages, and target/resources.ap_.
# Args: <module target dir> <app dir holding AndroidManifest.xml, res/, assets/> <extra packages, ':'-separated> <framework-res.apk>
#       [regex of AAR names whose res is left out: their R still comes, from the same-named resources of the rest]
set -euo pipefail
target=$1 app=$2 extra=$3 framework=$4 skip_res=${5:-^$}
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=(-S "$app/res")
packages=$extra
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Debian's aapt rejects what newer AARs write: <id name="x"/>, a format on a framework attr, an @id before its @+id
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} + 2>/dev/null || true
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
    # Kotlin finds a library's top-level functions (e.g. core-ktx's SharedPreferences.edit) through its module file
    [ -f "$jar" ] && unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" >/dev/null 2>&1 || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && ! [[ $(basename "$dir") =~ $skip_res ]]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
done
assets=()
[ -d "$app/assets" ] && assets=(-A "$app/assets")
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" ${packages:+--extra-packages "$packages"} -F "$target/resources.ap_"
