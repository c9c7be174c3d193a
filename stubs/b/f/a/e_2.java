// Stand-in for the support library's base activity that MainActivity extends: an Activity, nothing more.
package b.f.a;

import android.app.Activity;

public class e_2 extends Activity {
}
