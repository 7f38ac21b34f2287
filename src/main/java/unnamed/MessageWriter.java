/*
 * FieldWriter that writes message and group fields through a zzlk writer, which it links back to
 * itself when constructed. Groups are framed by start and end tags around the schema's own output.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzld;
import com.google.android.gms.internal.measurement.zzlk;
import com.google.android.gms.internal.measurement.zzmk;
import com.google.android.gms.internal.measurement.zznh;

import java.nio.charset.Charset;

public final class MessageWriter implements FieldWriter {
    public final zzlk writer;

    public MessageWriter(zzlk writer) {
        Charset charset = zzmk.a;
        this.writer = writer;
        writer.a = this;
    }

    @Override
    public final void writeMessage(int fieldNumber, Object value) {
        if (value instanceof zzld) {
            writer.zzo(fieldNumber, (zzld) value);
        } else {
            writer.zzn(fieldNumber, (zznh) value);
        }
    }

    @Override
    public final void writeGroup(int fieldNumber, Object value, WireSchema schema) {
        zznh message = (zznh) value;
        zzlk writer = this.writer;
        // Wire type 3 opens the group and 4 closes it, both with the same field number; the schema
        // writes the body in between through this writer.
        writer.zzr(fieldNumber, 3);
        schema.writeTo(message, writer.a);
        writer.zzr(fieldNumber, 4);
    }
}
