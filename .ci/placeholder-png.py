#!/usr/bin/env python3
"""Writes a placeholder picture: one solid shape in one colour.
usage: placeholder-png.py FILE.png RRGGBB [SIZE] [oval]"""
import struct
import sys
import zlib

path, colour = sys.argv[1], bytes.fromhex(sys.argv[2])
size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
oval = len(sys.argv) > 4 and sys.argv[4] == "oval"
rows = b""
for y in range(size):
    rows += b"\0"
    for x in range(size):
        inside = not oval or (x - size / 2 + .5) ** 2 + (y - size / 2 + .5) ** 2 <= (size / 2) ** 2
        rows += colour + (b"\xff" if inside else b"\0")


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


with open(path, "wb") as f:
    f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))
