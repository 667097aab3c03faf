#!/usr/bin/env python3
"""Gives the generated R classes the styleable entries of the framework attrs that aapt (API 29)
doesn't know and aapt_compat.py leaves out (android:lStar in androidx.core's ColorStateListItem...),
which the libraries read: each such attr of an AAR's declare-styleable goes into the styleable's
array, in id order, with the id that android.R.attr has in ANDROID_JAR (the android-all that the
code compiles and runs against), gets its index field, and the fields after it move up by one.
Usage: newer_attrs.py ANDROID_JAR R_DIR AAR...
"""
import glob
import re
import subprocess
import sys
import zipfile

javap = subprocess.run(['javap', '-constants', '-cp', sys.argv[1], 'android.R$attr'],
                       capture_output=True, text=True, check=True).stdout
ids = {name: int(value) for name, value in re.findall(r'int (\w+) = (\d+);', javap)}
styleables = {}
for aar in sys.argv[3:]:
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if re.match(r'res/values[^/]*/[^/]+\.xml$', name):
                text = z.read(name).decode('utf-8')
                for styleable, body in re.findall(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', text, re.S):
                    for attr in re.findall(r'<attr name="android:(\w+)"', body):
                        if attr in ids:
                            styleables.setdefault(styleable, set()).add(attr)

for path in glob.glob(sys.argv[2] + '/**/R.java', recursive=True):
    with open(path, encoding='utf-8') as f:
        text = original = f.read()
    for styleable, attrs in styleables.items():
        start = text.find('public static final int[] %s = {' % styleable)
        if start < 0:
            continue
        end = text.find('public static final int[] ', start + 1)
        end = len(text) if end < 0 else end
        part = text[start:end]
        for attr in sorted(attrs, key=ids.get):
            if ' %s_android_%s = ' % (styleable, attr) in part:
                continue  # aapt knows it
            array = re.search(r'\{([^}]*)\}', part)
            values = [int(v, 16) for v in re.findall(r'0x\w+', array.group(1))]
            index = sum(v < ids[attr] for v in values)
            values.insert(index, ids[attr])
            part = (part[:array.start(1)] + '\n            ' + ', '.join('0x%08x' % v for v in values)
                    + '\n        ' + part[array.end(1):])
            part = re.sub(r'(int %s_\w+ = )(\d+);' % styleable,
                          lambda m: m.group(1) + str(int(m.group(2)) + (int(m.group(2)) >= index)) + ';', part)
            field = '};\n        public static final int %s_android_%s = %d;\n' % (styleable, attr, index)
            part = part.replace('};\n', field, 1)
        text = text[:start] + part + text[end:]
    if text != original:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)
