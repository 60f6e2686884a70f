#!/usr/bin/env bash
# Compiles the whole tree (every file under src/main/java, stubs/ and the generated R classes) with javac,
# whatever pom.xml leaves out, and prints how many javac errors are left, and per folder with -v.
#   bash build/whole-tree.sh            count the errors left (log: target/whole-tree.log)
#   bash build/whole-tree.sh -v         ... and list the files with errors per folder
#   bash build/whole-tree.sh -update    rewrite pom.xml's left-out list: the first-commit files that do not
#                                       compile yet, and those that need them (repeated until the rest compiles)
set -uo pipefail
cd "$(dirname "$0")/.."
T=target
mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=$T/cp.txt -Dmdep.includeScope=test >/dev/null || exit 1
CP="$T/classes:$(cat $T/cp.txt)"
mkdir -p $T/no-sourcepath

compile() { # $1: file list; prints the javac log to $2
  rm -rf $T/whole-tree && mkdir -p $T/whole-tree
  javac -d $T/whole-tree -cp "$CP" -sourcepath $T/no-sourcepath -encoding UTF-8 -nowarn -Xmaxerrs 100000 \
    -proc:none --release 17 @"$1" >"$2" 2>&1
}

{ find src/main/java -name '*.java'; find stubs $T/generated-sources/r -name '*.java' 2>/dev/null; } | sort >$T/all-files.txt
compile $T/all-files.txt $T/whole-tree.log
count=$(grep -cE '^[^ ].*\.java:[0-9]+: error:' $T/whole-tree.log)
files=$(grep -oP '^[^ ][^:]*\.java(?=:[0-9]+: error:)' $T/whole-tree.log | sort -u | wc -l)
echo "whole-tree javac errors left: $count (in $files files; log: $T/whole-tree.log)"
if [ "${1:-}" = "-v" ]; then
  grep -oP '^[^ ][^:]*\.java(?=:[0-9]+: error:)' $T/whole-tree.log | sed -E 's#/[^/]+\.java$##' | sort | uniq -c | sort -rn
fi
[ "${1:-}" = "-update" ] || exit 0

# fixpoint: leave out every src/main/java file with an error, compile the rest, repeat
log=$T/whole-tree.log
: >$T/out.txt
while :; do
  grep -oP '^src/main/java/[^:]*\.java(?=:[0-9]+: error:)' $log | sort -u >$T/bad.txt
  if [ ! -s $T/bad.txt ]; then
    if grep -qE ': error:|^error:' $log; then
      echo "errors outside src/main/java (stubs or R):"; grep -E ': error:|^error:' $log | head -20; exit 1
    fi
    break
  fi
  cat $T/bad.txt >>$T/out.txt
  grep -vxF -f $T/out.txt $T/all-files.txt >$T/in.txt
  log=$T/round.log
  compile $T/in.txt $log
done
rm -f $T/round.log
sort -u $T/out.txt | sed -E 's#^src/main/java/##' >$T/left-out.txt
python3 - "$T/left-out.txt" <<'EOF'
import re, sys
names = [l.strip() for l in open(sys.argv[1]) if l.strip()]
pom = open('pom.xml').read()
a = pom.index('<!-- LEFT-OUT BEGIN')
a = pom.index('\n', a) + 1
b = pom.index('                <!-- LEFT-OUT END')
pom = pom[:a] + ''.join('                <exclude>%s</exclude>\n' % n for n in names) + pom[b:]
open('pom.xml', 'w').write(pom)
EOF
echo "left out of the Maven compile: $(wc -l <$T/left-out.txt) of $(grep -c '^src/main/java' $T/all-files.txt) files under src/main/java"
