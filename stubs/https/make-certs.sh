#!/bin/sh
# Makes a self-signed certificate for the backend's host names (read from the hosts file beside this script)
# and a trust store holding it. Usage: sh make-certs.sh <out dir>
set -e
out="$1"
here="$(dirname "$0")"
rm -rf "$out"
mkdir -p "$out"
san="$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$here/hosts")ip:127.0.0.1"
keytool -genkeypair -alias nce -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost, O=NCE dev" \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias nce -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias nce -file "$out/server.crt" -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
