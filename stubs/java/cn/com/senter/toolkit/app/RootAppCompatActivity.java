// Stand-in for the maker's toolkit base activity (cn.com.senter.toolkit.app.RootAppCompatActivity,
// an AppCompat activity from the vendor SDK, not published). Here a plain android.app.Activity.
package cn.com.senter.toolkit.app;

import android.app.Activity;

public class RootAppCompatActivity extends Activity {
}
