/*
 * Robolectric tests that drive FlashlightActivity through its lifecycle and check the torch mode,
 * the shown image, toasts, dialogs, menu items, saved preferences and the rating prompt. The
 * helpers start the activity, read its static camera field by reflection, tap the main image and
 * report which drawable resource it shows. The activity keeps its light and camera state in static
 * fields, so restoreStaticState resets them after each test; otherwise a torch left on in one test
 * would leak into the next.
 */
package com.telvavik.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

  /** A device without a back-facing camera: Camera.open() gives null. */
  @Implements(Camera.class)
  public static class NoCameraShadow {
    /**
     * Replaces the static Camera.open() only in tests whose Config lists this shadow, so the
     * activity sees a device with no camera.
     */
    @Implementation
    protected static Camera open() {
      return null;
    }
  }

  @After
  public void restoreStaticState() {
    // Each row pairs a static field name of FlashlightActivity with the value it gets after every
    // test; renaming one of those fields makes this lookup fail.
    Object[][] initial = {{"hasCamera", false}, {"isLightOn", false}, {"camera", null},
        {"camParams", null}, {"autoShutOff", true}, {"didUserRateApp", false},
        {"ratingUseCount", 0}, {"settingsChange", false}};
    for (Object[] field : initial) {
      ReflectionHelpers.setStaticField(FlashlightActivity.class, (String) field[0], field[1]);
    }
  }

  private static ActivityController<FlashlightActivity> start() {
    // setup() runs create, start and resume, so the returned activity is already visible and has
    // opened its camera.
    return Robolectric.buildActivity(FlashlightActivity.class).setup();
  }

  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences(FlashlightActivity.PREF_NAME, Context.MODE_PRIVATE);
  }

  private static Camera camera() {
    // Reads the static field each call, so after a second start or a resume it returns the newest
    // camera rather than one already released.
    return ReflectionHelpers.getStaticField(FlashlightActivity.class, "camera");
  }

  private static void tap(Activity activity) {
    activity.findViewById(R.id.mainImage).performClick();
  }

  private static int image(Activity activity) {
    ImageView view = activity.findViewById(R.id.mainImage);
    // Compares by the resource id the drawable was created from, so assertions can use R.drawable
    // values directly.
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  private static String flashMode() {
    return camera().getParameters().getFlashMode();
  }

  @Test
  public void startShowsOffImageToastOpensCameraAndAddsBannerAndMenu() {
    FlashlightActivity activity = start().get();
    assertEquals(R.drawable.flashlight_image_off, image(activity));
    assertEquals("Auto Shut off is: ENABLED", ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(camera()).isPreviewing());
    RelativeLayout layout = activity.findViewById(R.id.mainLayout);
    // The banner is expected as the last child of mainLayout, pinned to the bottom by a layout
    // rule rather than declared in the layout file.
    AdView banner = (AdView) layout.getChildAt(layout.getChildCount() - 1);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
    assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    Menu menu = new RoboMenu(activity);
    // Calling onCreatePanelMenu with the options panel feature reaches the activity's options-menu
    // inflation without a real action bar.
    activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    assertNotNull(menu.findItem(R.id.action_settings));
    assertNotNull(menu.findItem(R.id.action_about));
  }

  @Test
  public void tapTurnsTorchOnAndOff() {
    FlashlightActivity activity = start().get();
    tap(activity);
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    assertEquals(R.drawable.flashlight_image_on, image(activity));
    tap(activity);
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    assertEquals(R.drawable.flashlight_image_off, image(activity));
  }

  @Test
  @Config(shadows = NoCameraShadow.class)
  public void withoutCameraStartAndTapShowTheNoCameraDialog() {
    FlashlightActivity activity = start().get();
    AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Device does not support camera functions.", shadowOf(atStart).getMessage());
    // Dismissing first and then checking that a different dialog appears proves the tap opens its
    // own dialog, not just the one shown at start.
    atStart.dismiss();
    tap(activity);
    AlertDialog onTap = ShadowAlertDialog.getLatestAlertDialog();
    assertNotSame(atStart, onTap);
    assertEquals("Device does not support camera functions.", shadowOf(onTap).getMessage());
  }

  @Test
  public void leavingWithAutoShutOffTurnsLightOffReleasesCameraAndFinishes() {
    // The first half shows that pausing with the light off still releases the camera and finishes;
    // the second half adds the torch being switched off and the toast.
    ActivityController<FlashlightActivity> unlit = start();
    Camera idle = camera();
    unlit.pause();
    assertTrue(shadowOf(idle).isReleased());
    assertTrue(unlit.get().isFinishing());

    ActivityController<FlashlightActivity> controller = start();
    tap(controller.get());
    Camera camera = camera();
    controller.pause();
    assertEquals("Auto Shut Off.", ShadowToast.getTextOfLatestToast());
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    assertTrue(shadowOf(camera).isReleased());
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void leavingWithAutoShutOffDisabledKeepsLitCameraAndReopensReleasedOne() {
    // commit writes synchronously, so onCreate already reads auto shut-off as disabled.
    prefs().edit().putBoolean("auto_shutoff", false).commit();
    ActivityController<FlashlightActivity> controller = start();
    assertEquals("Auto Shut off is: DISABLED", ShadowToast.getTextOfLatestToast());
    Camera unlit = camera();
    controller.pause();
    assertTrue(shadowOf(unlit).isReleased());
    // The paused camera was released, so resume must open a new one and start its preview.
    controller.resume();
    assertNotSame(unlit, camera());
    assertTrue(shadowOf(camera()).isPreviewing());
    tap(controller.get());
    controller.pause();
    // With auto shut-off disabled, a lit camera survives the pause, unlike the unlit one above.
    assertFalse(shadowOf(camera()).isReleased());
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    assertFalse(controller.get().isFinishing());
  }

  @Test
  public void recreatedScreenWithLightOnShowsOnImage() {
    prefs().edit().putBoolean("auto_shutoff", false).commit();
    ActivityController<FlashlightActivity> controller = start();
    tap(controller.get());
    // recreate builds a new activity instance; the static light state carries over, so the new
    // screen must show the on image.
    controller.recreate();
    assertEquals(R.drawable.flashlight_image_on, image(controller.get()));
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
  }

  @Test
  public void settingsSavesChoiceAndLeavesLightAloneWhileOpen() {
    ActivityController<FlashlightActivity> controller = start();
    FlashlightActivity activity = controller.get();
    tap(activity);
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    // A pause caused by opening settings leaves the torch on even though auto shut-off is still
    // enabled at this point.
    controller.pause();
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    ListView list = settings.getListView();
    assertEquals("ENABLE Auto Shutoff", list.getItemAtPosition(0));
    assertEquals("DISABLE Auto Shutoff", list.getItemAtPosition(1));
    shadowOf(list).clickFirstItemContainingText("DISABLE Auto Shutoff");
    assertFalse(prefs().getBoolean("auto_shutoff", true));
    assertEquals("Auto Shut off is: DISABLED", ShadowToast.getTextOfLatestToast());
    assertTrue(settings.isFinishing());

    // Auto shut-off is now disabled, so a further pause keeps the torch on and the activity
    // running.
    controller.resume().pause();
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void aboutShowsAboutText() {
    FlashlightActivity activity = start().get();
    shadowOf(activity).clickMenuItem(R.id.action_about);
    AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.about_dialog_text), shadowOf(about).getMessage());
  }

  private AlertDialog launchAtRatingCount(boolean rated) {
    // A count of 10 puts the next launch at the point where the rating prompt is due, unless
    // app_rated is set; the first plain launch in the tests below only reaches 1.
    prefs().edit().putInt("use_count", 10).putBoolean("app_rated", rated).commit();
    FlashlightActivity activity = start().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (dialog != null) {
      assertEquals(activity.getString(R.string.rate_app), shadowOf(dialog).getMessage());
    }
    return dialog;
  }

  private static void answer(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Running the main looper lets any work posted by the button handler finish before the test
    // reads preferences or started activities.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void launchesAreCountedAndLaterResetsTheCount() {
    start();
    assertEquals(1, prefs().getInt("use_count", 0));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // The positive button resets use_count to 0 but leaves app_rated false, so the prompt can come
    // back later.
    answer(launchAtRatingCount(false), AlertDialog.BUTTON_POSITIVE);
    assertEquals(0, prefs().getInt("use_count", -1));
    assertFalse(prefs().getBoolean("app_rated", true));
  }

  @Test
  public void yesOpensStoreAndNoMarksRatedAfterWhichNoPromptShows() {
    // The negative button both marks the app rated and starts a VIEW intent for the store page.
    answer(launchAtRatingCount(false), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(prefs().getBoolean("app_rated", false));
    Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.telvavik.flashlight",
        store.getDataString());

    // Resets the static fields so the second launch starts like a fresh one; the preferences it
    // needs are rewritten by launchAtRatingCount.
    restoreStaticState();
    answer(launchAtRatingCount(false), AlertDialog.BUTTON_NEUTRAL);
    assertTrue(prefs().getBoolean("app_rated", false));

    // Clearing the last dialog makes the null result prove that no prompt appeared once app_rated
    // is true.
    ShadowAlertDialog.reset();
    assertNull(launchAtRatingCount(true));
  }
}
