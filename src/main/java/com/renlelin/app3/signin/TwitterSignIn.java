package com.renlelin.app3.signin;

import com.renlelin.app3.AppConfig;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.HttpRequest;

import d.g.e.a.b.b0;
import d.g.e.a.b.i_2;
import d.g.e.a.b.p;
import d.g.e.a.b.q;
import d.g.e.a.b.r;
import d.g.e.a.b.u;
import d.g.e.a.b.w;
import d.g.e.a.b.x;
import d.g.e.a.b.y;

import java.util.HashMap;

public final class TwitterSignIn extends d.g.e.a.b.e_2<b0> {
   private static final String TAG = "SignInTwitter";

   public static final String getTag() {
      return TAG;
   }

   @Override
   public void a(y e) {
      k.a.a_2.d(e, TAG + " error");
   }

   @Override
   public void b(p<b0> result) {
      x twitterCore = x.H();
      u authConfig = twitterCore.G();
      r<b0> sessionManager = d.g.e.a.a_2.D();
      q session = sessionManager.e();
      w authToken = (w)session.a();
      i_2 helper = new i_2(authConfig, authToken);
      HashMap params = new HashMap(helper.a());
      this.sendTokenRequest(params);
   }

   private final boolean sendTokenRequest(HashMap<String, String> tokenParams) {
      String url = "https://" + AppConfig.INSTANCE.getSiteHost() + "/" + AppConfig.INSTANCE.getTwitterAuthPath() + "?json";
      HttpRequest request = ServiceLocator.instance.getCommunicator().createRequest();
      request.setUrl(url);
      request.setParams(tokenParams);
      request.setListener(TwitterResponseListener.INSTANCE);
      request.send();
      return false;
   }
}
