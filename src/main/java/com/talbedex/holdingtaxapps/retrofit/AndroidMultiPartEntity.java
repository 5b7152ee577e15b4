/*
 * Multipart HTTP entity whose writeTo wraps the target stream in a CountingOutputStream. Every
 * byte written while serializing the parts then adds to that stream's transferred field.
 * ProgressListener declares a callback taking a byte count.
 */
package com.talbedex.holdingtaxapps.retrofit;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Project : Municipal Holding Tax
 * Description: MultiPartEntity class that counts the written bytes
 */

public class AndroidMultiPartEntity extends MultipartEntity {
    public AndroidMultiPartEntity() {
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode) {
        super(mode);
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
    }

    public interface ProgressListener {
        void transferred(long num);
    }
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream));

    }

    /**
     * The count is added only after out.write returns, so a write that throws is not counted.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private long transferred = 0L;
        public CountingOutputStream(final OutputStream out) {
            super(out);
        }

        /**
         * Overriding the array form keeps whole-chunk writes. FilterOutputStream's default would
         * split the chunk into single-byte write calls.
         */
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len ;
        }

        public void write(final int b) throws IOException {
            out.write(b);
            this.transferred ++;
        }
    }
}
