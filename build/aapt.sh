#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and target/resources.ap_ with Debian's aapt.
# Called by Maven (exec-maven-plugin) at generate-sources from the project folder, after
# copy-dependencies has put the AARs in target/aar (main) and target/aar-test (test only).
set -e
t=target; u=$t/aar-unpacked; r=$t/generated-sources/r
rm -rf "$u" "$r" $t/stubs-res; mkdir -p "$u" "$r" $t/classes $t/test-classes

unpack() { # $1 aar folder, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$u/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack $t/aar $t/classes
unpack $t/aar-test $t/test-classes

res=(-S src/main/res); pkgs=()
if [ -d stubs/res ]; then # aapt takes every entry of a res folder for a resource type: leave packages.txt out
  mkdir -p $t/stubs-res && cp -r stubs/res/. $t/stubs-res && rm -f $t/stubs-res/packages.txt && res+=(-S $t/stubs-res)
fi
[ -f stubs/res/packages.txt ] && while read -r p; do [ -n "$p" ] && pkgs+=("$p"); done < stubs/res/packages.txt
for a in $t/aar/*.aar; do
  [ -e "$a" ] || continue
  d=$u/$(basename "$a" .aar)
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r" ${extra:+--extra-packages "$extra"} \
  -F $t/resources.ap_
