/*
 * Stand-in for the Tencent map SDK's MapActivity (vendor SDK, not served): the base activity of a screen holding a map; here a plain support activity.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.support.v7.app.AppCompatActivity;

public class MapActivity extends AppCompatActivity {
}
