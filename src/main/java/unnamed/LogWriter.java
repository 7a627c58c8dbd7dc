/*
 * Writes text to the Android debug log under a fixed tag, one log entry per line. Characters build
 * up in buffer until a newline, flush or close sends them.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {

    public final String tag;
    public StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    public final void flushBuffer() {
        // Empty lines produce no entry, because an empty buffer is skipped.
        if(buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void write(char[] buf, int offset, int count) {
        for(int i = 0;i < count;i++) {
            char c = buf[offset + i];
            // The newline is not logged; a carriage return stays in the text.
            if(c == '\n')
                flushBuffer();
            else
                buffer.append(c);
        }
    }
}
