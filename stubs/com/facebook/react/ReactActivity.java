// Stand-in for React Native's ReactActivity: the activity that shows the JavaScript root component, whose renderer is not rebuilt here.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
  protected abstract String getMainComponentName();
}
