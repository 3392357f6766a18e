package kotlinx.coroutines;

import java.util.concurrent.locks.LockSupport;

public abstract class z0_2 extends x0_2 {
   protected abstract Thread C();

   protected final void D(long timeMillis, y0_2.a_2 continuation) {
      // When k0_2.a() holds, m0_2.h may not hand work on to itself.
      if (k0_2.a() && this == m0_2.h) {
         throw new AssertionError();
      }

      m0_2.h.O(timeMillis, continuation);
   }

   protected final void E() {
      Thread thread = this.C();
      // Unparking is skipped when running on the thread that C() returns. A non-null c2_2.a() does
      // the unpark in place of LockSupport.
      if (Thread.currentThread() != thread) {
         b2_2 timeSource = c2_2.a();
         if (timeSource != null) {
            timeSource.a(thread);
         } else {
            LockSupport.unpark(thread);
         }
      }

   }
}
