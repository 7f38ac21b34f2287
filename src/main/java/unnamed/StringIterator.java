/*
 * Iterator over a zzat's text that yields either each index as a new zzat string (mode 0) or each
 * character as a one-character zzat (any other mode). Both modes advance position by one and end
 * at the text length, throwing NoSuchElementException past it.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzat;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringIterator implements Iterator {

    public final zzat text;
    public final int mode;
    public int position;

    public StringIterator(zzat str, int mode) {
        this.mode = mode;
        text = str;
        position = 0;
    }

    @Override
    public final boolean hasNext() {
        switch (mode) {
            case 0:
                return position < text.a.length();
            default: return position < text.a.length();
        }
    }

    @Override
    public final Object next() {
        switch (mode) {
            case 0:
                int b;
                if ((b = position) >= text.a.length())
                    throw new NoSuchElementException();

                position = b + 1;
                // For text "ab" this yields "0" then "1".
                return new zzat(String.valueOf(b));
            default:
                int b1;
                zzat zzat;
                if ((b1 = position) >= (zzat = text).a.length())
                    throw new NoSuchElementException();

                // For text "ab" this yields "a" then "b".
                char c = zzat.a.charAt(b1);
                position = b1 + 1;
                return new zzat(String.valueOf(c));
        }
    }
}
