/*
 * Encodes a byte stream into text one line at a time, and subclasses define the format of each
 * atom. encodeStream fills one buffer with up to bytesPerLine() bytes per pass and splits them
 * into atoms of bytesPerAtom() bytes, with a shorter final atom. Each line gets a prefix hook
 * before it and a line end after it. encodeStart must run first, because it creates the shared
 * PrintStream that encodeLineEnd writes to. encodeBytes runs the same flow over in-memory streams
 * and returns the output decoded as ISO-8859-1.
 */
package com.prilalix.common.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class StreamEncoder {
    protected PrintStream out;

    // Fills the buffer from the stream; returns the number of bytes read (0 at end of stream)
    protected int readInto(InputStream in, byte[] buffer) throws IOException {
        int i;
        for (i = 0; i < buffer.length; i++) {
            int c = in.read();
            if (c == -1) {
                return i;
            }
            buffer[i] = (byte) c;
        }
        i = buffer.length;
        return i;
    }

    public String encodeBytes(byte[] b) {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        ByteArrayInputStream iStream = new ByteArrayInputStream(b);
        try {
            encodeStream(iStream, oStream);
            return oStream.toString("8859_1");
        } catch (Exception e) {
            // Any failure, including a bad charset name, comes back as an Error instead of a
            // checked exception.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    public void encodeStream(InputStream inStream, OutputStream outStream) throws IOException {
        byte[] tmpbuffer = new byte[bytesPerLine()];
        encodeStart(outStream);
        while (true) {
            // The same buffer is reused on every pass, and bytes at or past numBytes are stale
            // data from the previous pass that are never encoded.
            int numBytes = readInto(inStream, tmpbuffer);
            if (numBytes == 0) {
                break;
            }
            encodeAtomPrefix(outStream, numBytes);
            // With 3 bytes per atom and numBytes 8, atoms start at 0, 3 and 6, and the last one
            // gets length 8 - 6 = 2.
            for (int j = 0; j < numBytes; j += bytesPerAtom()) {
                if (bytesPerAtom() + j <= numBytes) {
                    encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
                } else {
                    encodeAtom(outStream, tmpbuffer, j, numBytes - j);
                }
            }
            // A short line means the input ran out, so the loop exits without a line end. If the
            // input length is an exact multiple of bytesPerLine(), the last full line still gets a
            // line end, and one more read returns 0.
            if (numBytes < bytesPerLine()) {
                break;
            }
            encodeLineEnd(outStream);
        }
        encodeEnd(outStream);
    }

    protected void encodeStart(OutputStream aStream) throws IOException {
        // Must run before encodeLineEnd, which writes through this field.
        this.out = new PrintStream(aStream);
    }

    protected void encodeAtomPrefix(OutputStream aStream, int i) throws IOException {}

    protected abstract void encodeAtom(OutputStream outputStream, byte[] buffer, int offset, int len) throws IOException;

    protected abstract int bytesPerAtom();

    protected abstract int bytesPerLine();

    protected void encodeLineEnd(OutputStream aStream) throws IOException {
        this.out.println();
    }

    protected void encodeEnd(OutputStream aStream) throws IOException {}
}
