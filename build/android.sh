#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes) and links the
# app's resources with every library's res through Debian's aapt: final R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  n=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$n" ] || [ "$a" -nt "$n" ]; then
    rm -rf "$n"; mkdir -p "$n"; unzip -qo "$a" -d "$n"
    for j in "$n"/classes.jar "$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
  fi
  if [ -d "$n/res" ] && [ -n "$(ls -A "$n/res")" ]; then
    res+=(-S "$n/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)")
  fi
done
if [ ! -d $T/pulltorefresh ]; then
  mkdir -p $T/pulltorefresh; unzip -qo $T/aars/pulltorefresh.apklib -d $T/pulltorefresh
fi
if [ -d $T/pulltorefresh/res ]; then
  res+=(-S $T/pulltorefresh/res)
  pkgs+=(com.handmark.pulltorefresh.library)
fi
rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
