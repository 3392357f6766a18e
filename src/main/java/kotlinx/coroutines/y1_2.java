package kotlinx.coroutines;

class y1_2 extends kotlinx.coroutines.a_2<x1.k_2> {
   public y1_2(a2.g_2 context, boolean initParentJob) {
      super(context, initParentJob);
   }

   @Override
   protected boolean R(Throwable cause) {
      d0_2.a(this.getContext(), cause);
      return true;
   }
}
