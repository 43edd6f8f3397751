/*
 * Call screen activity that hands creation, key handling, pause, resume and teardown to a
 * CallingUi controller. onCreate routes volume keys to the ring stream and builds the controller
 * once, and the controllerCreated flag guards key and destroy forwarding.
 */
package com.lanmevo.emtp.ui.call;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanmevo.emtp.impl.ui.calling.CallingUi;

public class EasyMediaCallingActivity extends Activity
{
  private CallingUi controller;
  private boolean controllerCreated = false;

  /**
   * Gives callers a way to run Activity.onDestroy, which the onDestroy override below does not
   * reach.
   */
  public final void destroyActivity()
  {
    super.onDestroy();
  }

  /**
   * Empty body, so the back key does not close the call screen.
   */
  @Override
  public void onBackPressed()
  {
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setVolumeControlStream(AudioManager.STREAM_RING);
    if (this.controller == null)
    {
      this.controller = new CallingUi(this);
      this.controller.create();
      this.controllerCreated = true;
    }
  }

  @Override
  protected void onDestroy()
  {
    if (this.controllerCreated)
      this.controller.destroy();
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Keys the controller reports as handled stop here; any others, or any arriving before
    // creation, get default handling.
    if ((this.controllerCreated) && (this.controller.onKeyDown(paramInt)))
      return true;
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    if ((this.controllerCreated) && (this.controller.onKeyUp(paramInt)))
      return true;
    return super.onKeyUp(paramInt, paramKeyEvent);
  }

  @Override
  public void onPause()
  {
    // onPause and onResume use the controller without checking the flag, so they rely on onCreate
    // having built it.
    this.controller.onPause();
    super.onPause();
  }

  @Override
  public void onResume()
  {
    this.controller.onResume();
    super.onResume();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
