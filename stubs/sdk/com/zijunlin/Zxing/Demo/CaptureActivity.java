// Stand-in for the zxing demo scanner (com.zijunlin.Zxing.Demo): there is no camera or decoder
// here, so the screen opens and closes at once without a scan (RESULT_CANCELED, no "RESULT" extra).
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
