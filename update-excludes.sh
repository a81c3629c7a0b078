#!/bin/bash
# Rebuilds a module's exclude list: starts from no excludes and adds each source file that fails to compile (and then
# each file that needed it) until the module compiles. Usage: ./update-excludes.sh mgsmart|mghome
set -uo pipefail
cd "$(dirname "$0")"
mod=$1 log=$(mktemp)
: > "$mod/excludes.txt"
for round in $(seq 1 40); do
  if mvn -B -q compile -pl "$mod" > "$log" 2>&1; then
    echo "$mod compiles; $(wc -l < "$mod/excludes.txt") files excluded"; exit 0
  fi
  bad=$(grep -oE "^\[ERROR\] [^ ]*/$mod/target/src/[^:]+\.(java|kt)" "$log" | sed -E "s#.*/$mod/target/src/##" | sort -u)
  [ -n "$bad" ] || { cat "$log"; exit 1; }
  echo "round $round: $(echo "$bad" | wc -l) more files"
  echo "$bad" >> "$mod/excludes.txt" && sort -u "$mod/excludes.txt" -o "$mod/excludes.txt"
done
exit 1
