package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h_2;

/**
 * Runs one click ping off the caller's thread. Any exception ends the thread here and is not
 * rethrown.
 */
public final class c_2$1 extends Thread {
  final c_2 val$c;
  final String val$a;
  final boolean val$b;

  public c_2$1(c_2 paramTracker, String paramString, boolean paramBoolean)
  {
    this.val$c = paramTracker;
    this.val$a = paramString;
    this.val$b = paramBoolean;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // If the loaded config has g set, the thread returns without pinging. Otherwise it builds
      // and sends the request.
      h_2 localConfigParams = new h_2();
      com.inmobi.commons.core.configs.b_2.a().a(localConfigParams, null);
      if (localConfigParams.g) {
        return;
      }
      // The third argument is fixed at false here. The last is one more than c_2.j.a.
      a_2 localClickRequest = new a_2(this.val$a, this.val$b, false, 1 + c_2.j.a);
      c_2.access$1600(this.val$c, localClickRequest);
    }
    catch (Exception localException)
    {
    }
  }
}
