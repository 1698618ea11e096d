/*
 * Form-encoded request body built from name and value lists that are already encoded. Measuring
 * the length and writing the body both go through one routine, which emits name=value pairs joined
 * by '&'. When measuring it writes into a scratch buffer, and when writing it writes straight into
 * the sink's buffer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link RequestBody} for {@code application/x-www-form-urlencoded}.
 * 表单请求体
 */
public final class FormBody extends RequestBody {
    public static final MediaType CONTENT_TYPE;

    public final List<String> names;
    public final List<String> values;

    static {
        MediaTypeCompanion companion = MediaType.Companion;
        CONTENT_TYPE = CommonUtils.parseMediaType("application/x-www-form-urlencoded");
    }

    public FormBody(ArrayList<String> encodedNames, ArrayList<String> encodedValues) {
        this.names = Util.immutableList(encodedNames);
        this.values = Util.immutableList(encodedValues);
    }

    @Override
    public final MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public final long contentLength() {
        return writeOrCountBytes(null, true);
    }

    @Override
    public final void writeTo(BufferedSink sink) {
        writeOrCountBytes(sink, false);
    }

    /**
     * When countBytes is true the sink is never touched and may be null, and the result is the
     * byte total: names [a, x] with values [bc, y] produce "a=bc&x=y", which is 8 bytes. When
     * writing, the result is always 0.
     */
    public final long writeOrCountBytes(BufferedSink sink, boolean countBytes) {
        final Buffer buffer;
        if (countBytes) {
            buffer = new Buffer();
        } else {
            buffer = sink.buffer();
        }

        // Pairs are matched by index, so values needs at least as many entries as names or get(i)
        // throws.
        for (int i = 0, size = names.size(); i < size; i++) {
            if (i > 0) {
                buffer.writeByte('&');
            }
            buffer.writeUtf8(names.get(i));
            buffer.writeByte('=');
            buffer.writeUtf8(values.get(i));
        }

        if (countBytes) {
            long byteCount = buffer.size;
            buffer.clear();
            return byteCount;
        }

        return 0L;
    }

}
