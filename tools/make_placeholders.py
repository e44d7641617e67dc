#!/usr/bin/env python3
"""Generator for the placeholder resources in src/main/resources (not used at build time).

Writes plain one-colour palette PNGs (sizes = minimum drawRegion source rects, see GAPS.md)
and tiny Standard MIDI Files (format 0, one track) padded with a text meta event to the
EXACT byte sizes MidiPlayer reads. Run from the project root: python3 tools/make_placeholders.py
"""
import os, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(path, w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\x00' + b'\x00' * w for _ in range(h))  # filter 0, palette index 0
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    write(path, data)

def write(path, data):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)

# colours: one per kind, all clearly different from the dark-blue background plate
BG, BLOCK = (0, 0, 96), (224, 224, 224)
C = dict(awesome=(255, 200, 0), chainLabel=(0, 200, 0), chains=(255, 128, 0), highscore=(0, 200, 255),
         level=(255, 0, 255), rows=(255, 255, 0), score=(0, 255, 128), nums=(255, 255, 255),
         paused=(255, 0, 0), row_nums=(255, 160, 160), uno=(160, 0, 255))
IMAGES = {
    'BoardMajor/background.png': (320, 240, BG), 'BoardMajor/droppinBlocks.png': (100, 180, BLOCK),
    'BoardMinor/awesome.png': (154, 44, C['awesome']), 'BoardMinor/chainLabel.png': (75, 14, C['chainLabel']),
    'BoardMinor/chains.png': (152, 105, C['chains']), 'BoardMinor/high_score.png': (190, 20, C['highscore']),
    'BoardMinor/label_levels.png': (29, 7, C['level']), 'BoardMinor/label_rows.png': (28, 7, C['rows']),
    'BoardMinor/label_score.png': (28, 7, C['score']), 'BoardMinor/nums.png': (60, 16, C['nums']),
    'BoardMinor/paused.png': (70, 17, C['paused']), 'BoardMinor/row_nums.png': (170, 17, C['row_nums']),
    'BoardMinor/unoLabel.png': (88, 56, C['uno']),
    'Oasys/ologo.png': (120, 60, (0, 160, 160)), 'Oasys/web_address.png': (160, 16, (200, 200, 0)),
    'efigsp/PX.png': (200, 100, (128, 128, 128)),
    'splashres/commandbar.png': (70, 22, (96, 96, 96)), 'splashres/dialog.png': (27, 27, (0, 128, 255)),
    'splashres/logo.png': (145, 125, (200, 60, 60)), 'splashres/pauseButton.png': (15, 13, (255, 255, 255)),
    'splashres/splash_mattel.png': (74, 52, (255, 100, 180)),
}
for xx in ('DE', 'ES', 'FR', 'IT', 'PO'):
    IMAGES.update({
        'efigsp/awesome%s.png' % xx: (154, 44, C['awesome']), 'efigsp/chainLabel%s.png' % xx: (75, 14, C['chainLabel']),
        'efigsp/chains%s.png' % xx: (152, 105, C['chains']), 'efigsp/highscore%s.png' % xx: (190, 20, C['highscore']),
        'efigsp/level%s.png' % xx: (45, 9, C['level']) if xx == 'PO' else (29, 7, C['level']),
        'efigsp/paused%s.png' % xx: (70, 17, C['paused']), 'efigsp/rows%s.png' % xx: (28, 7, C['rows']),
        'efigsp/score%s.png' % xx: (28, 7, C['score'])})

def vlq(n):
    out = [n & 0x7f]
    n >>= 7
    while n:
        out.append(0x80 | (n & 0x7f)); n >>= 7
    return bytes(reversed(out))

def midi(path, size, program, voices):
    """voices: list of (channel, [(note or None, ticks), ...]); 96 ticks per quarter."""
    ev, end = [], 0  # (abs tick, order, bytes)
    for ch, notes in voices:
        t = 0
        for n, d in notes:
            if n is not None:
                ev.append((t, 1, bytes([0x90 | ch, n, 96])))
                ev.append((t + d - 4, 0, bytes([0x80 | ch, n, 0])))
            t += d
        end = max(end, t)
    ev.sort(key=lambda e: (e[0], e[1]))
    head = b'\x00\xff\x51\x03\x07\xa1\x20'  # tempo 120 bpm
    for ch, _ in voices:
        head += bytes([0, 0xC0 | ch, program])
    body, last = b'', 0
    for t, _, b in ev:
        body += vlq(t - last) + b; last = t
    tail = vlq(end - last) + b'\xff\x2f\x00'  # end of track after the last note's full length
    left = size - 22 - len(head) - len(body) - len(tail)  # 14 header + 8 MTrk header
    pad = b''
    while left > 0:  # text meta events: 00 FF 01 len text
        assert left >= 4, (path, left)
        n = left - 4 if left <= 131 else (min(left - 5, 16383) if left >= 133 else 0)
        txt = (b'placeholder tune; ' * (n // 18 + 1))[:n]
        ev_b = b'\x00\xff\x01' + vlq(n) + txt
        pad += ev_b; left -= len(ev_b)
    assert left == 0, (path, left)
    trk = head + pad + body + tail
    data = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk
    assert len(data) == size, (path, len(data))
    write(path, data)

E, Q, H = 48, 96, 192
def seq(notes, d):
    return [(n, d) for n in notes]

THEME = (seq([60, 62, 64, 60], Q) + [(64, Q), (65, Q), (67, H)] + seq([67, 69, 67, 65], E) + [(64, Q), (60, Q)]
         + [(62, Q), (55, Q), (60, H)] + seq([64, 64, 65, 67], Q) + seq([67, 65, 64, 62], Q)
         + seq([60, 62, 64, 62], Q) + [(60, H), (None, H)])
BASS = [(n, H) for n in (48, 43, 48, 43, 45, 43, 48, 48, 41, 43, 48, 43)]
SOUNDS = {  # name: (bytes, GM program, voices)
    'Cleared': (1173, 0, [(0, seq([60, 64, 67, 72, 76, 79], E) + [(84, H * 2)])]),
    'GameOver': (445, 0, [(0, seq([67, 65, 64, 62], Q) + [(60, H * 2)])]),
    'GoldCreate': (819, 11, [(0, seq([76, 80, 83], E) + [(88, H)])]),
    'GoldPick': (623, 11, [(0, [(83, E), (88, Q)])]),
    'Penalty': (145, 0, [(0, [(48, Q), (49, Q)])]),
    'Reverse': (1364, 0, [(0, seq([74, 72, 71, 69, 69, 71, 72, 74], E))]),
    'RowDrop': (260, 0, [(0, [(55, E), (50, Q)])]),
    'Scramble': (806, 0, [(0, seq([65, 81, 74, 67, 72, 76], E))]),
    'StageOver': (237, 0, [(0, [(72, Q), (79, H)])]),
    'Theme': (4474, 0, [(0, THEME * 3), (1, BASS * 3)]),
    'UNO': (806, 56, [(0, seq([69, 73, 76], E) + [(81, H)])]),
    'UltraChain': (519, 0, [(0, seq([72, 76, 79, 83], E) + [(86, H)])]),
}

if __name__ == '__main__':
    for p, (w, h, rgb) in IMAGES.items():
        png(p, w, h, rgb)
    for name, (size, prog, voices) in SOUNDS.items():
        midi('sounds/%s.mid' % name, size, prog, voices)
    print('wrote %d images, %d midi files under %s' % (len(IMAGES), len(SOUNDS), os.path.normpath(RES)))
