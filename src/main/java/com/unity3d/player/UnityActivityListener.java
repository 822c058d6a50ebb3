/*
 * Declares callbacks that receive an Android activity's result, restart and start events.
 */
package com.unity3d.player;

import android.content.Intent;

public interface UnityActivityListener
{
  void onActivityResult(int requestCode, int resultCode, Intent data);
  
  void onRestart();
  
  void onStart();
}
