#!/usr/bin/env bash
# Step two of "mvn -Pprepare process-sources": the AARs are copied to target/android/aars.
# Compiles the app's res with every AAR's res through Debian's aapt into R (app and library
# packages) and a resource apk, merges the AARs' classes into one jar for the class path, and
# writes the test config through which Robolectric finds the manifest and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out/aar" "$out/gen" "$out/config" "$out/classes" "$out/test-classes"
mkdir -p "$out/aar" "$out/gen" "$out/config/com/android/tools" "$out/classes" "$out/test-classes"
res_args=() pkgs=()
for f in "$out"/aars/*.aar; do unzip -qo "$f" -d "$out/aar/$(basename "$f" .aar)"; done
for aar in "$out"/aar/*/; do
  name=$(basename "$aar")
  dest="$out/classes"; [ "$name" = monitor ] && dest="$out/test-classes"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" 2>/dev/null || true
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt v1 refuses three forms that newer tools write, and framework-res (API 29) lacks lStar:
    # rewrite them in the unpacked copy.
    for f in "$aar"res/values*/*.xml; do
      [ -f "$f" ] || continue
      perl -0pi -e 's/<attr name="android:lStar"\/>//g; s/<item name="android:lStar">[^<]*<\/item>//g;
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s{<declare-styleable.*?</declare-styleable>}{ my %s; (my $d = $&) =~ s{<attr\b([^>]*?)(/?)>}{ my ($a, $c) = ($1, $2);
          my ($n) = $a =~ /name="([^"]*)"/; $n !~ /^android:/ ? "<attr$a$c>" : $s{$n}++ && $c ? "" : do { $a =~ s/\s*format="[^"]*"//; "<attr$a$c>" } }ge; $d }gse' "$f"
    done
    res_args+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
(IFS=:; aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" -F "$out/resources.ap_" \
  --extra-packages "${pkgs[*]}")
python3 tools/jetify.py "$out/classes"
(cd "$out/classes" && jar cf ../aar-classes.jar .)
(cd "$out/test-classes" && jar cf ../test-libs.jar .)
root=$(pwd)
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$out/resources.ap_
android_custom_package=com.calrolio.zhitaixin.user
PROPS
