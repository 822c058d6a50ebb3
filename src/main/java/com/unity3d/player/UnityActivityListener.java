package com.unity3d.player;

import android.content.Intent;

/**
 * Callback contract for Activity lifecycle events and activity results.
 */
public abstract interface UnityActivityListener
{
  /**
   * Receives the result Intent from a started activity; data may be null.
   */
  public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
  
  public abstract void onRestart();
  
  public abstract void onStart();
}
