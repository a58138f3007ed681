#!/usr/bin/env bash
# Sourced by run-tests.sh and start: starts stubs/server.py in the background (HTTP on 8787, and
# HTTPS on 443 for api.example, which stubs/hosts points at this machine) and waits until it
# answers. Its certificate and the JVM truststore that trusts it are made in target/stub-tls.
tls="$(pwd)/target/stub-tls"
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=api.example \
        -addext subjectAltName=DNS:api.example -keyout "$tls/key.pem" -out "$tls/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias stub -file "$tls/cert.pem" \
        -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
python3 stubs/server.py --cert "$tls/cert.pem" --key "$tls/key.pem" > target/stub-server.log 2>&1 &
STUB_PID=$!
for _ in $(seq 50); do
    curl -s -o /dev/null http://127.0.0.1:8787/ping && break
    sleep 0.2
done
