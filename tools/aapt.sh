#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar on the class path, and makes
# com.latest.govt.jobs.R (with each AAR's R) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p classes test-classes generated-sources/r
res=(-S ../src/main/res) packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $aar in aar/androidx.test*) out=test-classes ;; *) out=classes ;; esac
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out"
    # androidx.core's resources clash with support-compat's, and Fresco reads none of them.
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] && [[ $aar != aar/androidx.core.* ]]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
