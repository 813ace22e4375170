// Stand-in for Google Play services' open-source licence screen (play-services-oss-licenses),
// which the registry does not serve: a plain screen under the title the app sets, listing no
// licences, since the licence data is made by Google's build plugin.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        // Shows only the title, with no licence list, unlike the library's screen.
        TextView text = new TextView(this);
        text.setText(activityTitle);
        setContentView(text);
    }
}
