// Stand-in for the GDT SDK's activity that full-screen ads are shown in.
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
