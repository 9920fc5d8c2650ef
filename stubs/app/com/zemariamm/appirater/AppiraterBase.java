// Stand-in for the outside rating library's base activity (com.zemariamm.appirater), which no
// registry serves. MainActivity extends it; it adds nothing to Activity.
package com.zemariamm.appirater;

import android.app.Activity;

public class AppiraterBase extends Activity {
}
