/*
 * Converts strings between two CaseFormat values as a Guava Converter: forward goes from
 * fromFormat to toFormat, and backward swaps the pair. Both formats are checked non-null at
 * construction, and equals, hashCode and toString depend only on that pair.
 */
package unnamed;

import com.google.common.base.CaseFormat;
import com.google.common.base.Converter;
import com.google.common.base.Preconditions;

import java.io.Serializable;

public final class CaseFormatConverter extends Converter implements Serializable {
   public final CaseFormat fromFormat;
   public final CaseFormat toFormat;
   private static final long serialVersionUID = 0L;

   public CaseFormatConverter(CaseFormat fromFormat, CaseFormat toFormat) {
      this.fromFormat = Preconditions.checkNotNull(fromFormat);
      this.toFormat = Preconditions.checkNotNull(toFormat);
   }

   @Override
   public final boolean equals(Object obj) {
      if(obj instanceof CaseFormatConverter) {
         CaseFormatConverter that = (CaseFormatConverter)obj;
         if(this.fromFormat.equals(that.fromFormat) && this.toFormat.equals(that.toFormat)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // XOR is symmetric, so a converter and its reverse pair get the same hash code, while equals
      // still tells them apart.
      return this.fromFormat.hashCode() ^ this.toFormat.hashCode();
   }

   @Override
   public final Object doForward(Object value) {
      // The cast means a value that is not a String fails with ClassCastException.
      String s = (String)value;
      return this.fromFormat.to(this.toFormat, s);
   }

   @Override
   public final Object doBackward(Object value) {
      String s = (String)value;
      return this.toFormat.to(this.fromFormat, s);
   }

   @Override
   public final String toString() {
      String from = String.valueOf(this.fromFormat);
      String to = String.valueOf(this.toFormat);
      // For example, formats LOWER_CAMEL and UPPER_UNDERSCORE print as
      // LOWER_CAMEL.converterTo(UPPER_UNDERSCORE).
      return "" + from + ".converterTo(" + to + ")";
   }
}
