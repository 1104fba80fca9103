/*
 * Shows the installed versionName of this app's own package, read from PackageManager, with a back
 * button that finishes the screen.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SoftwareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_software);

        String pkName = getPackageName();
        try {
            String versionName = getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            TextView tv = (TextView) findViewById(R.id.software_ver);
            tv.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
