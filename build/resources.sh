#!/bin/bash
# Unpacks the AARs, puts their classes into target/classes, and makes R.java and the resource APK with aapt2.
set -e
T=target
rm -rf $T/aar $T/flat $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/flat
PKGS=(com.lorritor); OV=()
# support library resources first, androidx after them, so that androidx layouts win
for f in $T/aar-files/com.android.support.*.aar $(ls $T/aar-files/*.aar | grep -v com.android.support); do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then aapt2 compile --dir "$d/res" -o $T/flat/$n.zip; OV+=(-R $T/flat/$n.zip); fi
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  --auto-add-overlay "${OV[@]}" -R $T/flat/app.zip -A src/main/assets --java $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${PKGS[*]}")
# the project holds its own com.evrozo.zjweb.Manifest
rm -f $T/generated-sources/r/com/evrozo/zjweb/Manifest.java
