#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the class paths, and makes R and target/resources.ap_ with Debian's aapt.
# $1: the framework-res.apk to link against.
set -e
res=(-S src/main/res)
packages=()
declare -A seen
for aar in target/aars/main/*/*.aar target/aars/test/*/*.aar; do
    name=$(basename "$aar" .aar)
    [ -n "${seen[$name]}" ] && continue
    seen[$name]=1
    dir=target/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        target/aars/main/*) classes=target/classes ;;
        *) classes=target/test-classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ "$classes" = target/classes ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
