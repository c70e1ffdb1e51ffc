/*
 * Builds its layout in code as one padded TextView: the app name on the first line and the version
 * string, filled with BuildConfig.VERSION_NAME, on the second.
 */
package mobi.brinerix.celebritymobile.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import mobi.brinerix.celebritymobile.BuildConfig;
import mobi.brinerix.celebritymobile.R;

/**
 * Shows the app's name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        // AppStartTest expects exactly "Celebrity Mobile\nVersion 1.2.1", so this string format is
        // checked there.
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, BuildConfig.VERSION_NAME));
        setContentView(text);
    }
}
