#!/usr/bin/env bash
# Makes target/site for the site stand-in (SiteServer): its key, a trust store holding its certificate,
# and a hosts file naming this machine for the hosts the app calls. Run by pom.xml (antrun), $1 = keytool.
set -e
cd "$(dirname "$0")/../.."
KEYTOOL=${1:-keytool}
HOSTS="www.site.example ssl.images.example $(printf 'ssl%s.images.example ' a b c d e f g h i j)"
D=target/site
[ -f $D/trust.p12 ] && [ -f $D/hosts ] && exit 0
rm -rf $D && mkdir -p $D
SAN=$(for h in $HOSTS; do printf 'dns:%s,' $h; done)ip:127.0.0.1
"$KEYTOOL" -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.site.example \
    -ext "SAN=$SAN" -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
"$KEYTOOL" -exportcert -alias site -keystore $D/server.p12 -storepass changeit -file $D/server.cer
"$KEYTOOL" -importcert -noprompt -alias site -file $D/server.cer -keystore $D/trust.p12 -storetype PKCS12 \
    -storepass changeit
echo "127.0.0.1 localhost $(hostname) $HOSTS" > $D/hosts
