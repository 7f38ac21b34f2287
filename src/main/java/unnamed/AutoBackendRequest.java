/*
 * Immutable value for one backend request, pairing a batch of transport events with a byte array
 * of extras. Equality and hashing treat the events by their own equals and hashCode and the extras
 * by array content. Any BackendRequest can be compared against this class.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.backends.BackendRequest;

import java.util.Arrays;

public final class AutoBackendRequest extends BackendRequest {
    public final Iterable<EventInternal> events;
    public final byte[] extras;

    /**
     * Both arguments are stored as given. The extras array is shared with the caller, so changing
     * it later also changes equals, hashCode and toString.
     */
    public AutoBackendRequest(byte[] extras, Iterable events) {
        this.events = events;
        this.extras = extras;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BackendRequest)) {
            return false;
        }
        BackendRequest backendRequest = (BackendRequest) obj;
        // When the other object is the same class, its extras field is read directly; otherwise
        // getExtras is used. Arrays.equals compares content, so two separate arrays holding the
        // same bytes are equal.
        return this.events.equals(backendRequest.getEvents()) && Arrays.equals(this.extras, backendRequest instanceof AutoBackendRequest ? ((AutoBackendRequest) backendRequest).extras : backendRequest.getExtras());
    }

    @Override // com.google.android.datatransport.runtime.backends.BackendRequest
    public final Iterable<EventInternal> getEvents() {
        return this.events;
    }

    @Override // com.google.android.datatransport.runtime.backends.BackendRequest
    public final byte[] getExtras() {
        return this.extras;
    }

    @Override
    public final int hashCode() {
        // For events hash h, the result is ((h ^ 1000003) * 1000003) ^ Arrays.hashCode(extras). It
        // uses the same content-based parts as equals, so equal requests hash alike.
        return ((this.events.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras);
    }

    @Override
    public final String toString() {
        Iterable<EventInternal> iterable = this.events;
        byte[] bytes = this.extras;
        String valueOf = String.valueOf(iterable);
        String arrays = Arrays.toString(bytes);
        // The capacity is only a presize for the fixed text plus both parts. StringBuilder grows
        // if the guess is short.
        StringBuilder sb = new StringBuilder(valueOf.length() + 46 + arrays.length());
        sb.append("BackendRequest{events=");
        sb.append(valueOf);
        sb.append(", extras=");
        sb.append(arrays);
        sb.append("}");
        return sb.toString();
    }
}
