/*
 * Runs once as a thread over a byte array: decode walks the GIF blocks with a single read cursor,
 * pos, keeps the disposal and transparency from the latest graphic control extension, and for each
 * image reads its colour table, expands its pixels with lzw and paints them onto a canvas the size
 * of the logical screen. Each painted canvas becomes a frame, after which the disposal mode clears
 * or restores that region. The frame list has no locking, so it is only consistent to read once
 * the listener has been called.
 */
package com.dalretra.shoppingwidget.gif;

import android.graphics.Bitmap;

import com.dalretra.shoppingwidget.model.Hotspot;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a/89a: colour tables, transparency, disposal, interlace) off
 * the UI thread, each frame composed onto the full image, then calls
 * onDecodeFinished(spot, decoded, -1, this) on its own thread.
 */
public class GifDecoder extends Thread {

    /**
     * Twelve-bit LZW codes allow 4096 table entries, which sizes prefix, suffix and stack.
     */
    private static final int MAX_CODES = 4096;

    private final byte[] data;
    private final GifDecodeListener listener;
    private final Hotspot spot;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    /**
     * Read cursor into data, advanced by every reader helper; each u8 moves it on by one.
     */
    private int pos;

    public GifDecoder(byte[] data, GifDecodeListener listener, Hotspot spot) {
        this.data = data;
        this.listener = listener;
        this.spot = spot;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            // Reading past the end of data throws ArrayIndexOutOfBoundsException from u8, which is
            // caught so truncated input still reaches the listener, as a false result.
            ok = decode();
        } catch (RuntimeException e) {
            // truncated or corrupt data
            ok = false;
        }
        // The listener runs on this decoder thread, not the UI thread, and gets -1 on failure as
        // well.
        listener.onDecodeFinished(spot, ok, -1, this);
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getFrameCount() - 1.
     */
    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    private boolean decode() {
        // Only the GIF signature is checked, not the version bytes; 13 bytes cover the 6-byte
        // header and the 7-byte screen descriptor.
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return false;
        }
        // Skips signature and version; width and height are little-endian 16-bit values.
        pos = 6;
        int width = u16();
        int height = u16();
        int packed = u8();
        pos += 2; // background colour index, aspect ratio
        // The low three bits n give 2 << n entries: n = 7 gives 256, n = 0 gives 2.
        int[] globalTable = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        // Starts as all zeros, which is fully transparent in ARGB.
        int[] canvas = new int[width * height];
        // Disposal and transparency apply only to the next image and are reset after it is drawn.
        int disposal = 0;
        int transparent = -1;
        while (pos < data.length) {
            int code = u8();
            // 0x21 opens an extension; only label 0xF9 (graphic control) is read, and each
            // extension's remaining sub-blocks and terminator are skipped after.
            if (code == 0x21) {
                if (u8() == 0xF9) {
                    pos++; // block size
                    int flags = u8();
                    // Bits 2 to 4: 2 clears the image area after the frame, 3 restores the canvas
                    // as it was before it, any other value leaves the pixels in place.
                    disposal = (flags >> 2) & 7;
                    pos += 2; // delay
                    int index = u8();
                    // The index counts only when flag bit 0 is set; -1 can never match a pixel
                    // index, which is 0 to 255.
                    transparent = (flags & 1) != 0 ? index : -1;
                }
                skipBlocks();
            } else if (code == 0x2C) {
                int ix = u16(), iy = u16(), iw = u16(), ih = u16();
                int flags = u8();
                // A local table (bit 0x80) overrides the global one for this image only; with
                // neither, decoding fails.
                int[] table = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : globalTable;
                if (table == null) {
                    return false;
                }
                // Bit 0x40 marks the image as interlaced.
                int[] lines = lineOrder(ih, (flags & 0x40) != 0);
                // Disposal 3 needs the canvas from before this image is painted, so the copy is
                // taken first.
                int[] previous = disposal == 3 ? canvas.clone() : null;
                // Reads the code size byte and all data sub-blocks, leaving pos at the next block.
                byte[] pixels = lzw(iw * ih);
                for (int row = 0; row < ih; row++) {
                    int y = iy + lines[row];
                    // Rows below the screen and columns right of it are clipped; transparent
                    // pixels and indexes past the table keep the canvas pixel underneath.
                    for (int col = 0; col < iw && y < height; col++) {
                        int x = ix + col;
                        int index = pixels[row * iw + col] & 0xff;
                        if (x < width && index != transparent && index < table.length) {
                            canvas[y * width + x] = table[index];
                        }
                    }
                }
                // Each frame is a new bitmap built from the whole composed canvas, not just this
                // image's rectangle.
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                if (disposal == 2) {
                    // Clears only this image's rectangle, clipped to the screen, back to 0.
                    for (int y = iy; y < Math.min(height, iy + ih); y++) {
                        for (int x = ix; x < Math.min(width, ix + iw); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (disposal == 3) {
                    canvas = previous;
                }
                disposal = 0;
                transparent = -1;
            } else if (code == 0x3B) {
                break;
            } else {
                // Any other block byte fails the whole decode, even if frames were already built.
                return false;
            }
        }
        // Data that ends with no trailer still succeeds if at least one frame was built.
        return !frames.isEmpty();
    }

    /** Maps each stored row to its line: interlaced rows come in four passes. */
    private static int[] lineOrder(int height, boolean interlaced) {
        int[] lines = new int[height];
        int n = 0;
        // Interlaced rows are stored as 0, 8, 16..., then 4, 12..., then 2, 6, 10..., then 1, 3,
        // 5...; for height 5 lines becomes [0, 4, 2, 1, 3].
        int[][] passes = interlaced ? new int[][] {{0, 8}, {4, 8}, {2, 4}, {1, 2}} : new int[][] {{0, 1}};
        for (int[] pass : passes) {
            for (int line = pass[0]; line < height; line += pass[1]) {
                lines[n++] = line;
            }
        }
        return lines;
    }

    private byte[] lzw(int pixelCount) {
        // For a value of 8 the clear code is 256, the end code 257, the first free code 258 and
        // codes start 9 bits wide.
        int minCodeSize = u8();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Joins every data sub-block up to the zero-length terminator, which also moves pos past
        // the image data.
        for (int size = u8(); size > 0; size = u8()) {
            stream.write(data, pos, size);
            pos += size;
        }
        byte[] in = stream.toByteArray();
        // Holds exactly one index per pixel; if the codes run out early the rest stay 0, i.e.
        // colour index 0.
        byte[] out = new byte[pixelCount];
        int clear = 1 << minCodeSize;
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // Codes below clear stand for themselves, so their suffix is the index and they need no
        // prefix.
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int old = -1, first = 0, op = 0, bits = 0, datum = 0, ip = 0;
        while (op < pixelCount) {
            while (bits < codeSize) {
                if (ip >= in.length) {
                    return out;
                }
                // Codes are packed least significant bit first: each new byte goes above the bits
                // already held.
                datum |= (in[ip++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            // Stops on the end code, on a code past the next free one, or on a non-literal first
            // code after a clear.
            if (code == clear + 1 || code > next || (old == -1 && code >= clear)) {
                break;
            }
            // The first code after a clear is one literal and only seeds old and first.
            if (old == -1) {
                out[op++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, sp = 0;
            // The code being defined in this very step: its string is old's string plus the first
            // byte of that string, which is pushed first as the last character.
            if (code == next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain pushing characters in reverse; popping the stack writes them
            // in order.
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            // Once 4096 codes exist the table stops growing and the width stays at 12 bits until
            // the next clear.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // The width grows when the next free code no longer fits: with minimum size 8,
                // next reaching 512 moves from 9 to 10 bits.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            // Characters beyond pixelCount are dropped.
            while (sp > 0 && op < pixelCount) {
                out[op++] = stack[--sp];
            }
            old = current;
        }
        return out;
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Java evaluates the three u8 calls left to right, so bytes R, G, B land in place as
            // opaque ARGB: 255, 0, 0 gives 0xFFFF0000.
            table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    private void skipBlocks() {
        // Each sub-block starts with its length byte; a zero length ends the run.
        for (int size = u8(); size > 0; size = u8()) {
            pos += size;
        }
    }

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int u16() {
        // Little-endian, low byte first: bytes 0x40, 0x01 give 0x0140 = 320.
        return u8() | (u8() << 8);
    }
}
