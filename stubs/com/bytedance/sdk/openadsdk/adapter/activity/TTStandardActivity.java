// Stand-in for the Pangle SDK's TTStandardActivity, the activity its full-screen ads play in.
package com.bytedance.sdk.openadsdk.adapter.activity;

import android.app.Activity;

public class TTStandardActivity extends Activity {
}
