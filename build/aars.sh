#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched into target/aars: their classes go into target/classes (test-only ones
# into target/test-libs), their res/ to aapt, which makes R for the app and every library package and the
# resource apk that Robolectric reads. The fonts are copies of TeX Gyre Heros from Debian's fonts-texgyre; the
# licences screen's notes list each library the app ships (every AAR and runtime jar) with its POM's licences.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-libs $t/generated-sources/r $t/aar
res=() pkgs=()
tex=/usr/share/texmf/fonts/opentype/public/tex-gyre
mkdir -p $t/gen-res/font $t/gen-res/raw
cp $tex/texgyreheros-bold.otf $t/gen-res/font/tex_gyro_heros_bold.otf
cp $tex/texgyreheros-regular.otf $t/gen-res/font/tex_gyro_heros_regular.otf
tag() { grep -o "<$1>[^<]*</$1>" "$pom" | head -1 | sed 's/<[^>]*>//g'; }
for f in $t/aars/*.aar $(tr ':' '\n' < $t/jars.txt); do
  case "$f" in *androidx.test.*) continue ;; *.jar) pom=${f%.jar}.pom ;; *)
    n=$(basename "$f" .aar) && v=${n##*-} && a=${n%-*} && g=${a%.*} && a=${a##*.}
    pom=$1/${g//.//}/$a/$v/$a-$v.pom ;; esac
  echo "$(tag groupId):$(tag artifactId):$(tag version)"
  sed -n '/<licenses>/,/<\/licenses>/p' "$pom" | grep -o '<name>[^<]*</name>\|<url>[^<]*</url>' | sed 's/<[^>]*>//g'
  echo
done > $t/gen-res/raw/third_party_licenses
for aar in $t/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$t/aar/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case "$n" in androidx.test.*) out=$t/test-libs ;; *) out=$t/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$p")
done
aapt package -f -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S $t/gen-res "${res[@]}" --auto-add-overlay -m -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
