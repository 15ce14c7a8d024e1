#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; pom.xml calls them.
#   resources: unpacks the AARs (their classes into target/classes), fixes what Debian's aapt v1
#              can't read in their res/, and links the app's and the libraries' resources: R.java
#              for com.alvara, for every library and for the second R package that the sources
#              name, and target/resources.ap_, which Robolectric reads.
#   kotlin:    compiles the Kotlin sources with the Kotlin Android Extensions plugin, before javac.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
case "$1" in
resources)
  rm -rf $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
  res=(); pkgs=()
  for f in $T/aars/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar/$n
    if [ ! -d "$d" ]; then
      unzip -qo "$f" -d "$d"
      out=$T/classes; case $n in monitor-*) out=$T/test-classes;; esac
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
      if [ $out = $T/test-classes ]; then rm -f $out/META-INF/*.kotlin_module; fi
      if [ -d "$d/res" ]; then
        find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
          's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g; s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"\/>/<attr name="$1"\/>/g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      fi
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  pkgs+=($(grep -rhoE '[a-z][a-z0-9_.]*\.R\.id\.' src/main/java | sed 's/\.R\.id\.$//' | grep -vx com.alvara | sort -u))
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
  ;;
kotlin)
  java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -nowarn -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -jvm-target 11 \
    -Xjava-source-roots=src/main/java,stubs/java,$T/generated-sources/r \
    -cp "$(cat $T/compile.cp):$T/classes" -d $T/classes \
    -Xplugin=$T/kotlinc-plugin/kotlin-android-extensions-1.7.22.jar \
    -P plugin:org.jetbrains.kotlin.android:package=com.alvara \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -P plugin:org.jetbrains.kotlin.android:features=views \
    $(find src/main/java -name '*.kt')
  ;;
esac
