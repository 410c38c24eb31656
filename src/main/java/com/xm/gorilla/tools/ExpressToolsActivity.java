package com.xm.gorilla.tools;

import android.app.Activity;

/**
 * The first commit lacks this class. Nothing in it tells what this tool shows (menu type 1700 opens
 * it), so only the form its caller needs stands here, and no menu row leads to it.
 */
public class ExpressToolsActivity extends Activity {
}
