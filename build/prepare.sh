#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes on the
# class path (target/classes), runs Debian's aapt over the app's and the libraries' resources (R for app.beldeno,
# a small R for each library package, and the resource apk that Robolectric loads), and makes the certificate
# that the stand-in backend serves.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; r=$t/generated-sources/r
mkdir -p $t/classes $t/aar $r
res=(); assets=(-A src/main/assets)
for f in $t/aars/*.aar; do
	d=$t/aar/$(basename "$f" .aar)
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && unzip -qo "$f" -d "$d"
		for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
	fi
	[ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
	[ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
	-J $r -F $t/resources.ap_
rm -rf $t/classes/META-INF $r/app/beldeno/Manifest.java # the app keeps its own
# each library's R: the names of its R.txt, bound to the app's R
for d in $t/aar/*/; do
	[ -s "$d/R.txt" ] || continue
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && [ ! -f $r/${p//.//}/R.java ] || continue
	mkdir -p $r/${p//.//}
	awk -v p="$p" '
		FNR==NR { if ($0 ~ /public static final class/) ty=$5; else if ($0 ~ /public static final int/) { nm=$5; sub(/=.*/, "", nm); have[ty "." nm]=1 } next }
		!(($2 "." $3) in have) { next }
		{ if (!($2 in seen)) { seen[$2]=1; types[++n]=$2 } body[$2]=body[$2] "\t\tpublic static " ($1=="int[]"?"int[] ":"int ") $3 " = app.beldeno.R." $2 "." $3 ";\n" }
		END { print "package " p ";\npublic final class R {"; for (i=1;i<=n;i++) print "\tpublic static final class " types[i] " {\n" body[types[i]] "\t}"; print "}" }
	' $r/app/beldeno/R.java "$d/R.txt" > $r/${p//.//}/R.java
done
[ -f $t/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
	-ext SAN=dns:backend.example,dns:painel.example,dns:viacep.com.br -storetype PKCS12 -keystore $t/stub.p12 \
	-storepass stubpass -keypass stubpass >/dev/null 2>&1
