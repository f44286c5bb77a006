#!/usr/bin/env python3
# Writes the tiny media files of the backend replacement's default data (stubs/server/data/media): one second of
# silent MPEG-1 Layer III audio, two lyric files (English and Chinese lines at the same time stamp), plain one-colour
# PNG placeholders and an MP4 container with a movie header and no tracks. Run: python3 stubs/server/make-media.py
import os, struct, zlib

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'media')
os.makedirs(out, exist_ok=True)

def save(name, data):
    with open(os.path.join(out, name), 'wb') as f:
        f.write(data)

# MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of 1152 samples; zero side info = silence.
frame = bytes([0xFF, 0xFB, 0x10, 0xC0]) + bytes(100)
save('tone.mp3', frame * 39)

save('text.lrc', '''[ti:Excuse me]
[00:00.00]Excuse me!
[00:00.00]对不起！
[00:00.40]Yes?
[00:00.40]什么事？
[00:00.70]Is this your handbag?
[00:00.70]这是您的手提包吗？
'''.encode('utf-8'))
save('song.lrc', '''[ti:Twinkle]
[00:00.00]Twinkle, twinkle, little star
[00:00.00]一闪一闪小星星
[00:00.50]How I wonder what you are
[00:00.50]我多想知道你是什么
'''.encode('utf-8'))

def png(name, w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    save(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
         + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

png('cover.png', 64, 48, (0x3F, 0x7F, 0xBF))   # 课程、晨读封面: 蓝
png('avatar.png', 32, 32, (0xE0, 0x8A, 0x3C))  # 头像: 橙
png('banner.png', 96, 40, (0x4C, 0xAF, 0x50))  # 轮播图: 绿
png('word.png', 32, 32, (0x9C, 0x27, 0xB0))    # 单词图: 紫

def box(t, d):
    return struct.pack('>I', 8 + len(d)) + t + d
mvhd = struct.pack('>BxxxIIII', 0, 0, 0, 1000, 1000) + struct.pack('>I', 0x00010000) + struct.pack('>H', 0x0100) + bytes(10) \
    + struct.pack('>9I', 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000) + bytes(24) + struct.pack('>I', 1)
save('clip.mp4', box(b'ftyp', b'isom' + struct.pack('>I', 512) + b'isomiso2mp41') + box(b'moov', box(b'mvhd', mvhd)))
