#!/usr/bin/env bash
# Starts the stand-ins (GasService.java: the gas company's service on https 443 and the SMS
# gateway on http 80) and waits until they listen. Makes the self-signed certificate for every
# host of stubs/hosts, and the trust store the tests use, in stubs/run/ when they are missing.
# The PID goes to stubs/run/pid; stop them with: kill "$(cat stubs/run/pid)"
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="$here/run"
mkdir -p "$run"
if [ ! -f "$run/keystore.jks" ] || [ ! -f "$run/truststore.jks" ]; then
  rm -f "$run/keystore.jks" "$run/truststore.jks" "$run/standin.crt"
  san=$(grep -v '^#' "$here/hosts" | tr ' ' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=gas-service stand-in" -ext "san=$san,ip:127.0.0.1" \
    -keystore "$run/keystore.jks" -storetype JKS -storepass standin -keypass standin
  keytool -exportcert -noprompt -alias standin -keystore "$run/keystore.jks" -storepass standin -file "$run/standin.crt"
  keytool -importcert -noprompt -alias standin -file "$run/standin.crt" \
    -keystore "$run/truststore.jks" -storetype JKS -storepass standin
fi
if [ -f "$run/pid" ] && kill "$(cat "$run/pid")" 2>/dev/null; then sleep 1; fi
rm -f "$run/sms-outbox.txt" "$run/feedback.txt" "$run/cids.txt"
java "$here/GasService.java" "$here/gas-book.txt" "$run" > "$run/service.log" 2>&1 &
echo $! > "$run/pid"
for _ in $(seq 1 120); do
  if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
    echo "stand-ins listening (pid $(cat "$run/pid"))"
    exit 0
  fi
  kill -0 "$(cat "$run/pid")" 2>/dev/null || { cat "$run/service.log"; exit 1; }
  sleep 0.5
done
echo "stand-ins did not start"; cat "$run/service.log"; exit 1
