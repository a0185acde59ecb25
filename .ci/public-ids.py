#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res defines, pinned to its id in
the given R.java, so that aapt gives each the id the code was built with. Run from the root."""
import os
import re

RES = "src/main/res"
R_JAVA = "src/main/java/com/android/miaomiaojy/R.java"
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "string-array": "array", "array": "array", "attr": "attr"}

ids = {}
kind = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)=(0x7f[0-9a-f]{6});", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read()
        if kind == "values":
            if name == "public.xml":
                continue
            for tag, item in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
                if tag == "item":
                    continue
                if tag in VALUE_TYPES:
                    defined.add((VALUE_TYPES[tag], item.replace(".", "_")))
            for item in re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
                defined.add(("id", item))
        else:
            defined.add((kind, name.split(".")[0]))
        defined.update(("id", i) for i in re.findall(r"@\+id/(\w+)", text))

rows = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind, name in sorted(defined, key=lambda k: ids.get(k, "")):
    if (kind, name) in ids:
        if kind == "id":  # aapt pins an id only where values declare it
            rows.append('    <item type="id" name="%s"/>' % name)
        rows.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, ids[(kind, name)]))
    else:
        print("not in R.java:", kind, name)
rows.append("</resources>")
with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("\n".join(rows) + "\n")
