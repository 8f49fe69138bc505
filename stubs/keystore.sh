#!/bin/sh
# Makes the self-signed PKCS12 keystore (password changeit) of the stand-in API server at $1, if missing.
# The same file serves as stubs.keystore (server) and javax.net.ssl.trustStore (client).
set -e
[ -n "$1" ] || { echo "usage: $0 <keystore path>" >&2; exit 1; }
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass changeit -keypass changeit \
    -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
    -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=appserver.example" \
    -ext "SAN=dns:app-api.example,dns:filters.example,dns:api.tutorials.example,dns:functions.example,dns:designs.example,dns:invite.example,dns:links.example,dns:appserver.example,dns:localhost" \
    -ext "BC=ca:true"
