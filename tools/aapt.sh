#!/bin/sh
# Packs the manifest, resources and assets into the resources apk that Robolectric loads, and
# generates R for com.welletec.android.library, com.draratix.android and each unpacked AAR whose
# code reads its own R. Called by the pom: aapt.sh AAR_DIR ASSETS_DIR FRAMEWORK_RES APK GEN_DIR
set -e
aars=$1 assets=$2 framework=$3 apk=$4 gen=$5
res=
pkgs=com.draratix.android
for d in "$aars"/*/; do
  if [ -d "$d/res" ]; then
    # Debian's aapt reads ids only in their long form.
    find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A "$assets" -I "$framework" -F "$apk" -J "$gen" \
  --custom-package com.welletec.android.library --extra-packages "$pkgs"
