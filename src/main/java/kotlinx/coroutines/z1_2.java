package kotlinx.coroutines;

public interface z1_2<S> extends a2.g_2.b_2 {
   void h(a2.g_2 context, S state);

   S r(a2.g_2 context);

   /**
    * Each helper forwards its arguments unchanged to the matching method of a2.g_2.b_2.a_2.
    */
   final class a_2 {
      public static <S, R> R a(z1_2<S> element, R initial, g2.p_2<? super R, ? super a2.g_2.b_2, ? extends R> operation) {
         return a2.g_2.b_2.a_2.a(element, initial, operation);
      }

      public static <S, E extends a2.g_2.b_2> E b(z1_2<S> element, a2.g_2.c_2<E> key) {
         return a2.g_2.b_2.a_2.b(element, key);
      }

      public static <S> a2.g_2 c(z1_2<S> element, a2.g_2.c_2<?> key) {
         return a2.g_2.b_2.a_2.c(element, key);
      }

      public static <S> a2.g_2 d(z1_2<S> element, a2.g_2 context) {
         return a2.g_2.b_2.a_2.d(element, context);
      }
   }
}
