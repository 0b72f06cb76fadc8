#!/usr/bin/env python3
"""jetify.py CLASSES_DIR - SmartRefreshLayout's kernel AAR (io.github.scwang90) is built against the
old support library: rewrite the support-library class names in its class files' constant pools to
their androidx names, as Android's jetifier does, so that it runs beside androidx."""
import os, struct, sys

NAMES = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
]
NAMES += [(a.replace('/', '.'), b.replace('/', '.')) for a, b in NAMES]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, i, n = [data[:10]], 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in NAMES:
                text = text.replace(old.encode(), new.encode())
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + 1 + SIZES[tag]])
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)


for root, _, files in os.walk(os.path.join(sys.argv[1], 'com', 'scwang')):
    for name in files:
        if name.endswith('.class'):
            path = os.path.join(root, name)
            with open(path, 'rb') as f:
                data = f.read()
            if b'android/support' in data or b'android.support' in data:
                with open(path, 'wb') as f:
                    f.write(jetify(data))
