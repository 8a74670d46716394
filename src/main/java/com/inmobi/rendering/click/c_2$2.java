package com.inmobi.rendering.click;

import com.inmobi.commons.core.configs.h_2;

import java.util.Map;

/**
 * Same flow as c_2$1, but it takes a Map and also reports failures as error events.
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
    boolean flag = true;
    try
    {
      // This loop runs at most once. If config g is set, the thread returns before any request is
      // built.
      for (;;)
      {
        h_2 localConfigParams = new h_2();
        com.inmobi.commons.core.configs.b_2.a().a(localConfigParams, null);
        if (localConfigParams.g) {
          flag = false;
        }
        if (flag) {
          break;
        }
        return;
      }
      a_2 localClickRequest = new a_2(this.val$a, this.val$b, this.val$c, 1 + c_2.j.a);
      String str1 = c_2.a;
      StringBuilder localStringBuilder1 = new StringBuilder().append("Received click (");
      String str2 = localClickRequest.b;
      String str3 = str2 + ") for pinging over HTTP";
      localStringBuilder1.append(str3);
      c_2.access$1600(this.this$0, localClickRequest);
      return;
    }
    catch (Exception localException)
    {
      String str4 = c_2.a;
      StringBuilder localStringBuilder2 = new StringBuilder().append("SDK encountered unexpected error in pinging click; ");
      String str5 = localException.getMessage();
      String str6 = str5;
      localStringBuilder2.append(str6);
      // The failure is also wrapped in an event and passed to com.inmobi.commons.core.a.a_2, not
      // only logged.
      com.inmobi.commons.core.e.a_2 localErrorEvent = new com.inmobi.commons.core.e.a_2(localException);
      com.inmobi.commons.core.a.a_2.a().a(localErrorEvent);
      return;
    }
  }
}
