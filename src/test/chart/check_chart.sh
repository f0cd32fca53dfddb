#!/usr/bin/env bash
# Loads chart.html in headless Chromium with a stand-in "server" and a sample of what StatView
# pushes; checks that the charts are drawn, bars in the order of the text's keys, markLoaded and
# redrawed are called, and a second setStatData replaces the charts.
set -euo pipefail
cd "$(dirname "$0")/../../.."
page=$(mktemp --suffix=.html)
profile=$(mktemp -d)
trap 'rm -rf "$page" "$profile"' EXIT
{
  echo '<script>var calls = [];'
  echo 'var server = { markLoaded: function () { calls.push("loaded"); }, redrawed: function () { calls.push("redrawed"); } };</script>'
  cat src/main/assets/chart.html
  echo '<script>window.addEventListener("load", function () {'
  echo '  var sample = "[{name: \"红球奇偶比\", type: \"pie\",  data:{\"奇数\":7,\"偶数\":5}},{name: \"红球分布\", type: \"bar\",  data:{\"09\":2,\"10\":0,\"11\":4}}]";'
  echo '  setStatData(sample); var first = document.querySelectorAll("rect.bar").length;'
  echo '  setStatData(sample); document.body.setAttribute("data-check", calls.join(",") + "|bars=" + first + "|h3=" + document.querySelectorAll("h3").length'
  echo '    + "|keys=" + Array.prototype.map.call(document.querySelectorAll("rect.bar + text + text"), function (t) { return t.textContent; }));'
  echo '});</script>'
} > "$page"
dom=$(chromium --headless --no-sandbox --disable-gpu --disable-quic --no-first-run \
  --disable-background-networking --disable-component-update --disable-sync \
  --user-data-dir="$profile" --virtual-time-budget=5000 --dump-dom "file://$page" 2>/dev/null)
for want in 'data-check="loaded,redrawed,redrawed|bars=3|h3=2|keys=09,10,11"' '奇数: 7' '偶数: 5' 'class="slice"' '>红球分布<'; do
  grep -qF "$want" <<< "$dom" || { echo "chart check failed: missing $want"; exit 1; }
done
echo "chart.html: 1 passed, 0 failed"
