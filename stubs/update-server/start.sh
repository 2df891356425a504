#!/usr/bin/env bash
# Stand-in for the product's update server: makes a test certificate, trust store and hosts file, then starts update_server.py.
# Usage: start.sh LATEST_VERSION DATE(YYYY-MM-DD) DESCRIPTION DOWNLOAD_URL
# Env: UPDATE_SERVER_DIR (generated files, default <repo>/target/update-server), UPDATE_SERVER_PORT (default 443).
set -euo pipefail
[ $# -eq 4 ] || { sed -n 3,4p "$0"; exit 1; }
here="$(cd "$(dirname "$0")" && pwd)"
out="${UPDATE_SERVER_DIR:-$here/../../target/update-server}"
mkdir -p "$out" && out="$(cd "$out" && pwd)"
storepass=changeit

if [ ! -f "$out/key.pem" ] || [ ! -f "$out/cert.pem" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 825 -subj /CN=updates.example \
		-addext subjectAltName=DNS:updates.example -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
	rm -f "$out/trust.p12"
fi
if [ ! -f "$out/trust.p12" ]; then
	keytool -importcert -noprompt -alias updates.example -file "$out/cert.pem" \
		-keystore "$out/trust.p12" -storetype PKCS12 -storepass "$storepass" >/dev/null
fi
# Only these names resolve for the program; every other host (the expiry host too) stays unresolvable.
echo '127.0.0.1 updates.example localhost' > "$out/hosts"

echo "Start the program with these JVM switches:"
echo "  -Djdk.net.hosts.file=$out/hosts -Djavax.net.ssl.trustStore=$out/trust.p12 -Djavax.net.ssl.trustStorePassword=$storepass"
exec python3 "$here/update_server.py" --cert "$out/cert.pem" --key "$out/key.pem" --port "${UPDATE_SERVER_PORT:-443}" "$@"
