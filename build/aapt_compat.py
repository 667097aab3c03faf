#!/usr/bin/env python3
"""Rewrites AAR resource folders, in place, into the form that Debian's aapt (aapt 1) reads.

AARs are built for aapt2: they write ids as <id/>, use <macro>, repeat an attr inside one
declare-styleable, and have folders for API levels above the framework-res.apk that aapt
compiles against (API 29). This drops those folders, writes ids as <item type="id"/>, puts
each macro's value in place of its @macro/ references, keeps the first of repeated attrs and
writes each id reference as @+id/.
Framework attrs that API 29 lacks (android:lStar, ...) are left out; build/newer_attrs.py then
gives the R classes the styleable entries of those that the libraries read.
Usage: aapt_compat.py FRAMEWORK_RES_APK RES_DIR...
"""
import os
import re
import shutil
import subprocess
import sys

dump = subprocess.run(['aapt', 'dump', 'resources', sys.argv[1]], capture_output=True, text=True).stdout
known = set(re.findall(r'spec resource 0x0101\w+ android:attr/(\w+)', dump))


def unknown(name):
    return name not in known

MAX_API = 29
macros = {}
files = []
for res in sys.argv[2:]:
    for name in os.listdir(res):
        level = re.search(r'-v(\d+)(-|$)', name)
        if level and int(level.group(1)) > MAX_API:
            shutil.rmtree(os.path.join(res, name))
            continue
        for file in os.listdir(os.path.join(res, name)):
            if file.endswith('.xml'):
                files.append(os.path.join(res, name, file))

texts, originals = {}, {}
for path in files:
    with open(path, encoding='utf-8') as f:
        text = originals[path] = f.read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()
    texts[path] = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)


def dedupe_styleable(match):
    seen = set()

    def keep(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return attr.group(0)
    return re.sub(r'\s*<attr name="[^"]+"(?:\s*/>|[^/]*?>.*?</attr>)', keep, match.group(0), flags=re.S)


for path, text in texts.items():
    new = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
    for _ in range(5):  # a macro may name another macro
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe_styleable, new, flags=re.S)
    new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
    new = re.sub(r'(<attr) format="[^"]*"( name="android:)', r'\1\2', new)
    new = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), new)
    new = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: '' if unknown(m.group(1)) else m.group(0), new)
    new = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), new)
    if '/values' not in path:
        new = new.replace('"@id/', '"@+id/')
    if new != originals[path]:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)
