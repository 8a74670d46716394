package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h_2;

/**
 * Same flow as c_2$1, but the request is built with true as its third argument, for a WebView
 * ping.
 */
public final class c_2$3 extends Thread {
  final c_2 val$c;
  final String val$a;
  final boolean val$b;

  public c_2$3(c_2 paramTracker, String paramString, boolean paramBoolean)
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
      // If config g is set, the thread returns and no ping is sent.
      h_2 localConfigParams = new h_2();
      com.inmobi.commons.core.configs.b_2.a().a(localConfigParams, null);
      if (localConfigParams.g) {
        return;
      }
      // The only difference from c_2$1 is true instead of false here.
      a_2 localClickRequest = new a_2(this.val$a, this.val$b, true, 1 + c_2.j.a);
      c_2.access$1600(this.val$c, localClickRequest);
    }
    catch (Exception localException)
    {
    }
  }
}
