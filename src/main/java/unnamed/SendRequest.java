/*
 * Value object for one data-transport send, made of its transport context, transport name, event,
 * transformer and encoding. equals and hashCode use all five fields and dereference each, so a
 * null field throws there. toString prints every field, including nulls, through String.valueOf.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;

public final class SendRequest extends SendRequestBase {
    public final Encoding encoding;
    public final Event event;
    public final TransportContext transportContext;
    public final Transformer transformer;
    public final String transportName;

    public SendRequest(TransportContext transportContext, String str, Event event, Transformer transformer, Encoding encoding) {
        this.transportContext = transportContext;
        this.transportName = str;
        this.event = event;
        this.transformer = transformer;
        this.encoding = encoding;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SendRequestBase) {
            SendRequestBase other = (SendRequestBase) obj;
            // Fields are compared in order, stopping at the first mismatch.
            if (this.transportContext.equals(((SendRequest) other).transportContext)) {
                SendRequest sendRequest = (SendRequest) other;
                if (this.transportName.equals(sendRequest.transportName) && this.event.equals(sendRequest.event) && this.transformer.equals(sendRequest.transformer) && this.encoding.equals(sendRequest.encoding)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode2 = this.transportContext.hashCode();
        int hashCode3 = this.transportName.hashCode();
        int hashCode4 = this.event.hashCode();
        int hashCode5 = this.transformer.hashCode();
        // Starts from transportContext's hash XOR 1000003, then for each later field multiplies by
        // 1000003 and XORs in that field's hash. The int math wraps silently, and swapping two
        // field values changes the result.
        return ((((hashCode2 ^ 1000003) * 1000003 ^ hashCode3) * 1000003 ^ hashCode4) * 1000003 ^ hashCode5) * 1000003 ^ this.encoding.hashCode();
    }

    @Override
    public final String toString() {
        TransportContext transportContext2 = this.transportContext;
        String str = this.transportName;
        Event event2 = this.event;
        Transformer transformer2 = this.transformer;
        Encoding encoding2 = this.encoding;
        int length = String.valueOf(transportContext2).length();
        int length2 = String.valueOf(str).length();
        int length3 = String.valueOf(event2).length();
        int length4 = String.valueOf(transformer2).length();
        int length5 = String.valueOf(encoding2).length();
        // The field string lengths plus 107 exceed the 79 characters of labels appended below, so
        // the builder never grows.
        StringBuilder sb = new StringBuilder(length + 107 + length2 + length3 + length4 + length5);
        sb.append("SendRequest{transportContext=");
        sb.append(transportContext2);
        sb.append(", transportName=");
        sb.append(str);
        sb.append(", event=");
        sb.append(event2);
        sb.append(", transformer=");
        sb.append(transformer2);
        sb.append(", encoding=");
        sb.append(encoding2);
        sb.append("}");
        return sb.toString();
    }
}
