#!/bin/bash
# Build step before kapt and kotlinc: the sources without the files still left out (pom.xml, <excluded>),
# the AARs' classes on the class path, R and the resources apk by aapt, the synthetic view properties.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
rm -rf $T/java && mkdir -p $T/java $T/r $T/classes $T/stubs-android
cp -r src/main/java/. $T/java/
for f in $1; do rm -f "$T/java/$f"; done
S=(-S src/main/res); P=(vchat.account vchat.common vchat.contacts vchat.faceme.message vchat.video)
for a in $T/aar/*.aar; do unzip -qo "$a" -d "${a%.aar}"; done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do unzip -qo "$j" -d $T/classes; done; fi
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
python3 build/jetify.py $T/classes/com/alibaba/android/arouter $T/classes/com/sothree # support library names -> AndroidX, as Gradle's Jetifier does
# aapt 1 rejects format= on an android: attr inside declare-styleable (constraintlayout 2.0.4)
grep -rlE '<attr format="[^"]*" name="android:' $T/aar/*/res | xargs -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/app.apk \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)"
# arouter-compiler 1.5.2 looks up android.support.v4.app.Fragment: the build (not the app) gets an empty one
mkdir -p $T/stubs-android/android/support/v4/app
echo 'package android.support.v4.app; public class Fragment {}' > $T/stubs-android/android/support/v4/app/Fragment.java
javac -nowarn -d $T/classes $(find $T/r $T/stubs-android -name '*.java')
python3 build/synthetic.py vchat.faceme src/main/res $T/generated-sources/synthetic
