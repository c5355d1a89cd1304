#!/bin/bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that dependency:build-classpath listed,
# puts their classes on the class path, runs aapt v1 once over the app's and the AARs' resources
# (aapt2-only constructs patched in target/) and writes an R.java with final ids per library package.
set -euo pipefail
T=target; A=$T/aar; G=$T/generated-sources/aar-r
rm -rf "$A" "$G"; mkdir -p "$A/r" "$A/sym" "$G" "$T/classes" "$T/test-classes"
main=$(tr ':' '\n' < $T/aar-main.txt)
args=()
for aar in $(tr ':' '\n' < $T/aar-test.txt); do
  d=$A/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  out=$T/test-classes; grep -qxF "$aar" <<< "$main" && out=$T/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  if [ "$out" = $T/classes ] && [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-watch*
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    args+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ "$out" = $T/classes ] && [ -s "$d/R.txt" ] && cat "$d/R.txt" >> "$A/sym/$pkg"
done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --min-sdk-version 24 \
  -F $A/resources.ap_ --output-text-symbols $A -J $A/r
for f in "$A"/sym/*; do
  pkg=$(basename "$f"); mkdir -p "$G/${pkg//.//}"
  sort -u -k2,2 -k3,3 "$f" | awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in id { if ($2 != t) { if (t) print "}"; t = $2; print "public static final class " t " {" }
      print "public static final " $1 " " $3 " = " id[$2 " " $3] ";" }
    END { if (t) print "}"; print "}" }' "$A/R.txt" - > "$G/${pkg//.//}/R.java"
done
