/*
 * Callback contract for activity lifecycle stages, activity results and touch events; an
 * implementer receives each one through its own method.
 */
package cn.norrovia.base.callback;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public interface ActivityEventListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    void onTouchEvent(MotionEvent event);
}
