package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h_2;

import java.util.Map;

/**
 * Same flow as c_2$1, but it takes a Map and reports failures as error events.
 */
final class c_2$2 extends Thread {
  final c_2 this$0;
  final String val$a;
  final Map val$b;
  final boolean val$c;

  c_2$2(c_2 paramTracker, String paramString, Map paramMap)
  {
    super();
    this.this$0 = paramTracker;
    this.val$a = paramString;
    this.val$b = paramMap;
    // Always true, so every request from this thread is built with true as its third argument.
    this.val$c = true;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // If config g is set, the thread returns before any request is built.
      h_2 localConfigParams = new h_2();
      com.inmobi.commons.core.configs.b_2.a().a(localConfigParams, null);
      if (localConfigParams.g) {
        return;
      }
      a_2 localClickRequest = new a_2(this.val$a, this.val$b, this.val$c, 1 + c_2.j.a);
      c_2.access$1600(this.this$0, localClickRequest);
    }
    catch (Exception localException)
    {
      // The failure is wrapped in an event and passed to com.inmobi.commons.core.a.a_2.
      com.inmobi.commons.core.e.a_2 localErrorEvent = new com.inmobi.commons.core.e.a_2(localException);
      com.inmobi.commons.core.a.a_2.a().a(localErrorEvent);
    }
  }
}
