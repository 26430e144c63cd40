/*
 * Shows the rules text in a view that scrolls by itself, and detaches the view tree when
 * destroyed.
 */
package com.selrelin.wordmaster;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RulesActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rules);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    TextView rulesTextView = findViewById(R.id.rulesTextView);
    // Lets the text view scroll by itself when its text is taller than the view.
    rulesTextView.setMovementMethod(new ScrollingMovementMethod());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LinearLayout mainLayout = findViewById(R.id.root);
    Utils.unbindDrawables(mainLayout);
  }
}
