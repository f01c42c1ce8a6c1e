#!/usr/bin/env bash
# Called by pom.xml: unpacks each AAR copied under $1, puts its classes into $3, and compiles
# src/main/res with every AAR's res/ into R classes (final ids) under $2 for the app,
# com.echo.workout and each library package, and into the resource package $4.
set -e
aars=$1 out=$2 classes=$3 apk=$4
args=(-S src/main/res) packages=com.echo.workout
mkdir -p "$out" "$classes"
for aar in $(find "$aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$apk" --extra-packages "$packages"
