package com.telvavik.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

  @Test
  public void startShowsOffImageBannerAndMenu() {
    FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
    ImageView image = activity.findViewById(R.id.mainImage);
    assertEquals(R.drawable.flashlight_image_off, shadowOf(image.getDrawable()).getCreatedFromResId());
    RelativeLayout layout = activity.findViewById(R.id.mainLayout);
    assertEquals(AdView.class, layout.getChildAt(layout.getChildCount() - 1).getClass());
    assertEquals("Auto Shut off is: ENABLED", ShadowToast.getTextOfLatestToast());
    Menu menu = new RoboMenu(activity);
    activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    assertNotNull(menu.findItem(R.id.action_settings));
    assertNotNull(menu.findItem(R.id.action_about));
  }
}
