// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves: a plain empty
// view that loads and shows no ad and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdSize(AdSize adSize) {
  }

  public void loadAd(AdRequest request) {
  }

  public void resume() {
  }

  public void pause() {
  }

  public void destroy() {
  }
}
