/*
 * Reads a ZIP stream entry by entry. getNextEntry parses the next local header through
 * ZipHeaderReader, then the read methods return only that entry's data, counting it down in
 * remaining. A new getNextEntry call first drains any unread data. Once the stream ends short or a
 * header marks the central directory, later calls return a fixed ZipEntryInfo of nulls, -1 and
 * false.
 */
package oblanex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ZipEntryInputStream extends FilterInputStream {
    public final ZipHeaderReader headerReader = new ZipHeaderReader();
    /**
     * Set once a header marks the central directory; later getNextEntry calls stop parsing.
     */
    public boolean reachedCentralDirectory = false;
    /**
     * Data bytes of the current entry still unread; every read request is capped by it.
     */
    public long remaining;
    /**
     * Scratch space for header bytes and skipped data; grown by doubling when a header is longer.
     */
    public byte[] buffer = new byte[4096];
    /**
     * Set when the underlying stream gives fewer bytes than asked; after that, read returns -1.
     */
    public boolean eof = false;

    public ZipEntryInputStream(InputStream stream) {
        super(stream);
    }

    public final ZipEntryInfo getNextEntry() throws IOException {
        // Skip whatever is left of the current entry
        if (this.remaining > 0L) {
            // Loops until read returns -1, which happens once remaining reaches 0 or eof is set.
            do {
            } while (this.read(this.buffer, 0, this.buffer.length) != -1);
        }

        if (!eof && !reachedCentralDirectory) {
            // Reading 30 bytes first lets readEntry parse enough for headerReader.headerLength to
            // give the full header size.
            if (!this.fillBuffer(30)) {
                eof = true;
                // On a short read the partial bytes are still appended, so this returns whatever
                // readEntry makes of them.
                return this.headerReader.readEntry();
            } else {
                ZipEntryInfo entry = this.headerReader.readEntry();
                if (entry.centralDirectory) {
                    reachedCentralDirectory = true;
                    return entry;
                } else if (entry.size == 4294967295L) {
                    throw new ZipFormatException("Files bigger than 4GiB are not supported.");
                } else {
                    // Example: a headerLength of 5030 leaves 5000 bytes; 4096 doubles once to
                    // 8192, so the buffer is copied to 8192 bytes.
                    int remainingHeaderLength = this.headerReader.headerLength - 30;

                    int length = this.buffer.length;
                    while (length < remainingHeaderLength) {
                        length += length;
                    }

                    if (length > this.buffer.length) {
                        this.buffer = Arrays.copyOf(this.buffer, length);
                    }

                    // Overwriting the buffer from index 0 is harmless, because the first 30 bytes
                    // are already appended to headerReader.
                    if (!this.fillBuffer(remainingHeaderLength)) {
                        this.eof = true;
                        return this.headerReader.readEntry();
                    } else {
                        ZipEntryInfo nextEntry = this.headerReader.readEntry();
                        // remaining comes from the second parse, which sees the whole header.
                        this.remaining = nextEntry.size;
                        return nextEntry;
                    }
                }
            }
        } else {
            return new ZipEntryInfo(null, -1L, -1, false, false, null);
        }
    }

    public final boolean fillBuffer(int length) throws IOException {
        // Math.max turns an end-of-stream -1 into 0 bytes. One retry then fetches the missing
        // tail; for example, with length 30 and 20 bytes read, the retry must supply 10. If it
        // falls short, only the first read's bytes are appended and false is returned.
        int read = Math.max(0, super.read(this.buffer, 0, length));
        if (read != length) {
            byte[] buffer = this.buffer;
            int missing = length - read;
            int readMore = Math.max(0, super.read(buffer, read, missing));
            if (readMore != missing) {
                this.headerReader.append(this.buffer, 0, read);
                return false;
            }
        }

        this.headerReader.append(this.buffer, 0, length);
        return true;
    }

    @Override
    public final int read(byte[] bytes) throws IOException {
        return this.read(bytes, 0, bytes.length);
    }

    @Override
    public final int read() throws IOException {
        byte[] one = new byte[1];
        int read = this.read(one, 0, 1);
        // Masking gives 0 to 255, so a data byte is never mistaken for the -1 end value.
        return read == 1 ? (one[0] & 0xFF) : -1;
    }

    @Override
    public final long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            // Skipping goes through read, so remaining is honoured; each pass moves at most
            // buffer.length bytes and stops at the first non-positive read.
            int read = this.read(this.buffer, 0, (int) Math.min((long) this.buffer.length, n - skipped));
            if (read <= 0) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        if (this.remaining > 0L && !this.eof) {
            // Clamping to remaining keeps a read inside the current entry: with remaining 100 and
            // length 4096, at most 100 bytes are read.
            length = (int) Math.min(this.remaining, (long) length);
            length = Math.max(0, super.read(bytes, offset, length));
            this.remaining -= (long) length;
            // A zero or end-of-stream result marks eof; this call returns 0 and later calls return
            // -1.
            if (length == 0) {
                this.eof = true;
                return 0;
            } else {
                return length;
            }
        } else {
            return -1;
        }
    }

}
