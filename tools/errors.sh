#!/usr/bin/env bash
# Compiles the whole tree, without the pom's exclude list, and prints how many errors remain per
# folder (Kotlin first; javac runs over the Java files only once the Kotlin files compile).
# Needs the prepare step (README) to have run once.
cd "$(dirname "$0")/.."
mvn -B -q -Dwhole compile > target/whole.log 2>&1
grep -o '/whole-src/[^:]*\.\(java\|kt\)' target/whole.log | sed 's|/whole-src/||; s|/[^/]*$||' | sort | uniq -c | sort -rn
echo "total: $(grep -c '/whole-src/' target/whole.log) error lines (log: target/whole.log)"
