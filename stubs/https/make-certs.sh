#!/bin/sh
# Self-signed certificate for the backend replacement (stubs/server): server.p12 (key and certificate) and
# truststore.p12 (the certificate alone), password changeit, in the folder given. The SAN lists every host name
# of stubs/https/hosts plus localhost and 127.0.0.1, so the names stay in one place.
set -e
out=${1:?usage: make-certs.sh <outdir>}
hosts="$(dirname "$0")/hosts"
san=$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print $i}' | sort -u | awk '{printf "%sdns:%s", (NR > 1 ? "," : ""), $1}')
rm -rf "$out"
mkdir -p "$out"
keytool -genkeypair -alias nce-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.example, O=NCE backend replacement" -ext "SAN=$san,ip:127.0.0.1" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias nce-server -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias nce-server -file "$out/server.crt" -keystore "$out/truststore.p12" -storetype PKCS12 \
  -storepass changeit
