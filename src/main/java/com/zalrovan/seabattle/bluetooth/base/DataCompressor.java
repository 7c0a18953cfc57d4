/*
 * Compresses and decompresses byte arrays in the zlib format with java.util.zip, through static
 * methods on the nested Companion. Both methods run their stream in 1024-byte chunks into a
 * growing output stream. Each ends its native Deflater or Inflater once done and logs the input
 * and output sizes. decompress reverses compress.
 */
package com.zalrovan.seabattle.bluetooth.base;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import timber.log.Timber;

public final class DataCompressor {
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static byte[] compress(byte[] data) throws IOException {
            Deflater deflater = new Deflater();
            deflater.setInput(data);

            // The input length is only a starting capacity; ByteArrayOutputStream grows as needed.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

            // finish must come before the loop. Without it, deflate keeps the input buffered,
            // finished never becomes true, and the loop does not end.
            deflater.finish();
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                outputStream.write(buffer, 0, count);
            }
            deflater.end();
            outputStream.close();
            byte[] output = outputStream.toByteArray();

            Timber.d("Original: " + data.length);
            Timber.d("Compressed: " + output.length);
            return output;
        }

        public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
            Inflater inflater = new Inflater();
            inflater.setInput(data);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // An inflate call that produces nothing while still needing input or a dictionary
                // means the data ended early. Throwing here stops the loop from spinning forever
                // on truncated input, such as only the first half of a compressed message.
                if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                    inflater.end();
                    throw new DataFormatException("Compressed data is incomplete");
                }
                outputStream.write(buffer, 0, count);
            }
            inflater.end();
            outputStream.close();
            byte[] output = outputStream.toByteArray();

            Timber.d("Original: " + data.length);
            Timber.d("Decompressed: " + output.length);
            return output;
        }
    }

    public static final Companion Companion = new Companion(null);
}
