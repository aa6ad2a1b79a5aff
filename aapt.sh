# Unpacks the aars in target/aars, their classes to target/classes; aapt makes R and res.apk.
set -e
cd target
mkdir -p aar classes gen
res=""
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../example/assets --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk
