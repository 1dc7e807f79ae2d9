/*
 * Runs a one-screen torch: tapping the image switches the camera flash between torch and off modes
 * and swaps the on and off drawables to match. The camera, its parameters, the light state and the
 * settings flag are static, so they outlive any single activity instance. onCreate and onResume
 * open the camera, while onPause and onDestroy release it through handleShutOff unless
 * settingsChange shows the settings screen is in front. Launches are counted in shared
 * preferences, the same file the settings screen writes, and a rating dialog appears when the
 * stored count is exactly 10.
 */
package com.telvavik.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class FlashlightActivity extends Activity {

  private static final String appStoreUrl = "https://play.google.com/store/apps/details?id=com.telvavik.flashlight";

  /**
   * Set only when a camera opens and never reset to false here, so it stays true after the camera
   * is released.
   */
  private static boolean hasCamera = false;

  private static boolean isLightOn = false;

  private static Camera camera;

  private static Camera.Parameters camParams;

  /**
   * Reloaded from preferences in onCreate and onResume, so a choice made in the settings screen
   * takes effect on return.
   */
  private static boolean autoShutOff = true;

  protected static final String PREF_NAME = "com.telvavik.flashlight";

  private final String AUTO_SHUT_OFF = "auto_shutoff";

  private final String DIALOG_HEADING = "Brightway Studio GO Light";

  private final String NO_CAMERA_INFO = "Device does not support camera functions.";

  private static final String APP_RATED = "app_rated";

  private static final String USE_COUNT_FOR_RATING = "use_count";

  // Number of app launches before the user is asked to rate the app.
  private static final int NUM_USES_BETWEEN_RATING_REQUEST = 10;

  /**
   * Once true, the use count is no longer read, incremented or checked for the dialog.
   */
  private static Boolean didUserRateApp = false;

  private static int ratingUseCount = 0;

  /**
   * True while the settings screen is in front, so onPause and onDestroy keep the camera and the
   * light as they are. Both activities set it true, and onCreate and onResume clear it.
   */
  protected static boolean settingsChange = false;

  ImageView mainImage;

  AdView adView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flashlight);
    settingsChange = false;
    // Must run before the toast below, which reports autoShutOff.
    getPreferences();
    displayProperFlashlightImage();
    configureAds();
    initializeCameraObject();
    promptUserToRateApp();
  }

  private void getPreferences() {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    autoShutOff = prefs.getBoolean(AUTO_SHUT_OFF, true);
    didUserRateApp = prefs.getBoolean(APP_RATED, false);
    if (!didUserRateApp) {
      // The count is loaded only while the app is unrated; otherwise the static value keeps
      // whatever it held.
      ratingUseCount = prefs.getInt(USE_COUNT_FOR_RATING, 0);
    }
  }

  private void promptUserToRateApp() {
    if (!didUserRateApp) {
      // The check is equality and runs before the increment. A stored 10 shows the dialog, and 11
      // is saved right after show returns, before any button is pressed. LATER then overwrites the
      // count with 0.
      if (ratingUseCount == NUM_USES_BETWEEN_RATING_REQUEST) {
        showDialogForAppRating();
      }
      ratingUseCount++;
      saveRatingInfo();
    }
  }

  /**
   * Writes both rating fields together. commit blocks until the write finishes.
   */
  private void saveRatingInfo() {
    Context context = getApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    SharedPreferences.Editor prefEditor = prefs.edit();
    prefEditor.putInt(USE_COUNT_FOR_RATING, ratingUseCount);
    prefEditor.putBoolean(APP_RATED, didUserRateApp);
    prefEditor.commit(); // commit changes
  }

  private void showDialogForAppRating() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Please Rate GO Light").setMessage(getString(R.string.rate_app))
        .setIcon(R.drawable.ic_launcher);
    // YES is the negative button, LATER the positive and NO the neutral. The roles only set where
    // each button is placed; the handlers decide what each one means.
    builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        didUserRateApp = true;
        saveRatingInfo();
        goToPlayStoreToRateApp();
      }

    });
    builder.setPositiveButton("LATER", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Reset the use count so the user is asked again later
        ratingUseCount = 0;
        saveRatingInfo();
      }
    });
    builder.setNeutralButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        didUserRateApp = true;
        saveRatingInfo();
      }

    });
    builder.setCancelable(false); // Tells the dialog that you can't click outside the dialog to exit it.
    builder.show();
  }

  private void goToPlayStoreToRateApp() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl));
    startActivity(intent);
  }

  private void configureAds() {
    // Builds the banner in code and pins it to the bottom of mainLayout. adView must exist before
    // onResume, onPause and onDestroy call it.
    adView = new AdView(this);
    adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
    adView.setAdSize(AdSize.BANNER);
    RelativeLayout layout = findViewById(R.id.mainLayout);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    layout.addView(adView, layoutParams);
    adView.loadAd(new AdRequest.Builder().build());
    adView.setBackgroundColor(Color.BLACK);
  }

  private void displayProperFlashlightImage() {
    Toast.makeText(FlashlightActivity.this, "Auto Shut off is: "
        + (autoShutOff ? "ENABLED" : "DISABLED"), Toast.LENGTH_LONG).show();
    // Because isLightOn is static, a new instance created while the torch is still on shows the on
    // image. Otherwise the layout's default image stays.
    if (isLightOn) {
      // show the "on" image
      mainImage = findViewById(R.id.mainImage);
      mainImage.setImageResource(R.drawable.flashlight_image_on);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    adView.resume();
    settingsChange = false;
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    autoShutOff = prefs.getBoolean(AUTO_SHUT_OFF, true);
    // Reopens the camera that handleShutOff released in onPause.
    if (camera == null) {
      initializeCameraObject();
    }
  }

  @Override
  public void onPause() {
    // Otherwise handleShutOff runs first. With auto shut-off enabled the activity then finishes,
    // so the next launch goes through onCreate again.
    if (!settingsChange) {
      handleShutOff();
      adView.pause();
      if (autoShutOff) {
        // Destroys app right away if condition is met.
        finish();
      }
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (!settingsChange) {
      handleShutOff();
      adView.destroy();
    }
    super.onDestroy();
  }

  private void initializeCameraObject() {
    // Skipped while the light is on, since the camera is still held from before, and while the
    // settings screen is open.
    if (!settingsChange && !isLightOn) {
      if (camera == null) {
        // Camera.open returns null when there is no back-facing camera, which leads to the alert
        // below.
        camera = android.hardware.Camera.open();
      }
      // check whether has a camera or not
      if (camera != null) {
        hasCamera = true;
        // Parameters are fetched and the preview started only after a fresh open.
        // cleanUpCameraObjects clears camParams, so both are redone after a release.
        if (camParams == null) {
          camParams = camera.getParameters();
          camera.startPreview();
        }
      } else {
        // display message that doesnt have a camera and this app is not for this device
        showAlertDialog(DIALOG_HEADING, NO_CAMERA_INFO);
      }
    }
  }

  private void handleShutOff() {
    // Light on with auto shut-off: turn it off and release. Light off: release. Light on without
    // auto shut-off: keep the camera so the light stays on.
    if (hasCamera) {
      if (isLightOn) {
        if (autoShutOff) {
          shutOffLight();
          cleanUpCameraObjects();
        }
      } else // Light is turned off.
      {
        cleanUpCameraObjects();
      }
    }
  }

  /**
   * Clears both statics so the next initializeCameraObject reopens the camera and fetches its
   * parameters again.
   */
  private void cleanUpCameraObjects() {
    if (camera != null) {
      camera.release();
      camera = null;
      camParams = null;
    }
  }

  private void shutOffLight() {
    Toast.makeText(getApplicationContext(), "Auto Shut Off.", Toast.LENGTH_SHORT).show();
    // isLightOn is true on this path, so this switches the torch off.
    toggleLight(!isLightOn);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    switch (item.getItemId()) {
      case R.id.action_about:
        String alertHeader = "About GO Light";
        showAlertDialog(alertHeader, getResources().getString(R.string.about_dialog_text));
        break;
      case R.id.action_settings:
        showSettings();
        break;
      default:
        Log.d("Flashlight Activity", "Unknown menu item selected: " + item.getItemId());
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void showSettings() {
    Intent settingsIntent = new Intent(this, SettingsActivity.class);
    startActivity(settingsIntent);
    // Set after starting the settings screen; the onPause that follows then sees it and keeps the
    // camera.
    settingsChange = true;
  }

  public void turnLightOnOrOff(View v) {
    if (hasCamera) {
      toggleLight(!isLightOn);
    } else {
      // display message that doesnt have a camera and this app is not for this device
      showAlertDialog(DIALOG_HEADING, NO_CAMERA_INFO);
    }
  }

  /**
   * turnOn picks the flash mode, the image and the new isLightOn. The parameters are then applied
   * and the preview restarted, which needs camera and camParams to be non-null, as
   * initializeCameraObject leaves them.
   */
  private void toggleLight(boolean turnOn) {
    if (turnOn) {
      camParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
      mainImage = findViewById(R.id.mainImage);
      mainImage.setImageResource(R.drawable.flashlight_image_on);
      isLightOn = true;
    }
    if (!turnOn) {
      camParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
      mainImage = findViewById(R.id.mainImage);
      mainImage.setImageResource(R.drawable.flashlight_image_off);
      isLightOn = false;
    }
    camera.setParameters(camParams);
    camera.startPreview();
  }

  private void showAlertDialog(String titleString, String displayString) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(titleString).setMessage(displayString)
        .setIcon(R.drawable.ic_launcher);
    builder.setPositiveButton("OK", null);
    builder.setCancelable(false); // Tells the dialog that you can't click outside the dialog to exit it.
    builder.show();
  }

}
