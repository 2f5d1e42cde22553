#!/usr/bin/env bash
# Called by Maven (generate-sources). Args: <basedir> <build dir> <android-all jar>
# Unpacks each AAR of target/aar-files, puts its classes into target/classes (compile and test class path),
# then runs Debian's aapt (v1) for target/generated-sources/r/**/R.java and target/app.ap_ (read by Robolectric).
set -euo pipefail
B=$1; T=$2; ALL=$3
FW=/usr/share/android-framework-res/framework-res.apk   # API 29
export LC_ALL=C
cd "$T"
rm -rf aar npm-res generated-sources/r fwstub && mkdir -p aar generated-sources/r fwstub/res/values classes
S=(); P=()
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar); mkdir -p "$d"
  unzip -qo "$f" AndroidManifest.xml classes.jar 'res/*' 'libs/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d classes 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# react-native-splash-screen (npm): its res without the launch_screen alias, which clashes with the app's layout
m=npm/node_modules/react-native-splash-screen/android/src/main
r=npm-res/splash; mkdir -p "$r"; cp -r "$m/res/." "$r/"
perl -0pi -e 's#<item[^>]*name="launch_screen"[^>]*>.*?</item>##gs' "$r"/values*/*.xml
S+=(-S "$r"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m/AndroidManifest.xml" | head -1)")
# aapt v1 does not know the <id name="x"/> shorthand
sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' aar/*/res/values*/*.xml
# android: attrs newer than API 29 go into a stub "android" package, with their ids from android-all
aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z_]+' | cut -d/ -f2 | sort -u > fwstub/have.txt
RD=(); for ((i = 1; i < ${#S[@]}; i += 2)); do RD+=("${S[i]}"); done
grep -rhoE 'android:(attr/)?[A-Za-z_]+' "$B/src/main/res" "${RD[@]}" | sed 's#.*[:/]##' | sort -u | comm -23 - fwstub/have.txt > fwstub/missing.txt
javap -constants -cp "$ALL" 'android.R$attr' | sed -n 's/.* int \([A-Za-z_]*\) = \([0-9]*\);/\1 \2/p' | sort > fwstub/api35.txt
{ echo '<resources>'
  join fwstub/missing.txt fwstub/api35.txt | while read -r n id; do
    printf '<attr name="%s"/><public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$n" "$id"; done
  echo '</resources>'; } > fwstub/res/values/attrs.xml
echo '<manifest package="android"/>' > fwstub/AndroidManifest.xml
aapt package -f -x -M fwstub/AndroidManifest.xml -S fwstub/res -F fwstub/stub.apk
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" \
  -A "$B/src/main/assets" -I "$FW" -I fwstub/stub.apk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J generated-sources/r -F app.ap_ 2>&1 | { grep -vE 'beyond type entryCount|entry count inconsistent' || true; }
