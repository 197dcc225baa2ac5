/*
 * Decodes base-64 text written to it and passes the decoded bytes to the wrapped stream through a
 * channel. Every write lands in a fixed buffer, which is decoded and emptied once full. Flush
 * decodes only complete four-character groups and keeps the remainder buffered, while close pads
 * the tail with '=' before the final decode and then closes the channel.
 */
package com.torneno.documentwriting.streams;

import com.torneno.documentwriting.exceptions.Base64DecodingException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Base64;

/**
 * An {@link OutputStream} that decodes base-64 data and writes it to a WritableByteChannel.
 */
public class Base64DecodingOutputStream extends OutputStream {

    /**
     * A multiple of four, so a full buffer always holds whole base-64 groups and can be decoded as
     * it stands.
     */
    private static final int BUFFER_SIZE = 4096;

    private final WritableByteChannel channel;
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
    private final Base64.Decoder decoder = Base64.getDecoder();

    public Base64DecodingOutputStream(OutputStream out) {
        channel = Channels.newChannel(out);
    }

    @Override
    public void write(int b) throws IOException {
        buffer.put((byte) b);
        if (!buffer.hasRemaining()) {
            flushBuffer();
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int amountToBuffer = Math.min(len, buffer.remaining());
            buffer.put(b, off, amountToBuffer);
            if (!buffer.hasRemaining()) {
                flushBuffer();
            }
            off += amountToBuffer;
            len -= amountToBuffer;
        }
    }

    /**
     * Decodes the whole groups of four characters buffered so far; the rest waits for more data, or for close.
     */
    @Override
    public void flush() throws IOException {
        // Example: with 10 characters buffered, the last 2 are copied aside, the 8 before them are
        // decoded to 6 bytes, and the 2 are put back at the start of the cleared buffer.
        byte[] rest = new byte[buffer.position() % 4];
        buffer.position(buffer.position() - rest.length);
        buffer.duplicate().get(rest);
        if (buffer.position() != 0) {
            flushBuffer();
        }
        buffer.put(rest);
    }

    @Override
    public void close() throws IOException {
        try (WritableByteChannel out = channel) {
            // Example: 6 buffered characters need 2 '=' signs to reach 8; a position already
            // divisible by four gives 4, which means no padding.
            int paddingRequired = 4 - (buffer.position() % 4);
            if (paddingRequired != 4) {
                for (int i = 0; i < paddingRequired; ++i) {
                    buffer.put((byte) '=');
                }
            }
            flush();
        }
    }

    private void flushBuffer() throws IOException {
        try {
            buffer.flip();
            ByteBuffer decoded = decoder.decode(buffer);
            channel.write(decoded);
            buffer.clear();
        } catch (IllegalArgumentException e) {
            // Malformed input reaches the caller as a Base64DecodingException, with the decoder's
            // exception as its cause.
            throw new Base64DecodingException(e);
        }
    }
}
