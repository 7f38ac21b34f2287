/*
 * An immutable value holding three startup readings: epoch millis, elapsed realtime and uptime
 * millis. equals accepts any StartupTime whose three getters return the same values, and hashCode
 * and toString use the same three fields.
 */
package unnamed;

import com.google.firebase.StartupTime;

public final class StartupTimeImpl extends StartupTime {
   public final long epochMillis;
   public final long elapsedRealtime;
   public final long uptimeMillis;

   public StartupTimeImpl(long epochMillis, long elapsedRealtime, long uptimeMillis) {
      this.epochMillis = epochMillis;
      this.elapsedRealtime = elapsedRealtime;
      this.uptimeMillis = uptimeMillis;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else {
         // Comparison goes through the getters, so a different StartupTime subclass with equal
         // values also compares equal.
         if (obj instanceof StartupTime) {
            StartupTime that = (StartupTime)obj;
            if (this.epochMillis == that.getEpochMillis() && this.elapsedRealtime == that.getElapsedRealtime() && this.uptimeMillis == that.getUptimeMillis()) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public long getEpochMillis() {
      return this.epochMillis;
   }

   @Override
   public long getElapsedRealtime() {
      return this.elapsedRealtime;
   }

   @Override
   public long getUptimeMillis() {
      return this.uptimeMillis;
   }

   @Override
   public int hashCode() {
      int h$ = 1;
      h$ *= 1000003;
      // Each long is folded to an int by XORing its high and low halves, as Long.hashCode does,
      // then mixed in with multiplier 1000003; for example, epochMillis 1 folds to 1.
      h$ ^= (int)(this.epochMillis ^ this.epochMillis >>> 32);
      h$ *= 1000003;
      h$ ^= (int)(this.elapsedRealtime ^ this.elapsedRealtime >>> 32);
      h$ *= 1000003;
      h$ ^= (int)(this.uptimeMillis ^ this.uptimeMillis >>> 32);
      return h$;
   }

   @Override
   public String toString() {
      long epoch = this.epochMillis;
      long elapsed = this.elapsedRealtime;
      long uptime = this.uptimeMillis;
      // The output looks like StartupTime{epochMillis=5, elapsedRealtime=7, uptimeMillis=9}.
      return "StartupTime{epochMillis=" + epoch + ", elapsedRealtime=" + elapsed + ", uptimeMillis=" + uptime + "}";
   }
}
