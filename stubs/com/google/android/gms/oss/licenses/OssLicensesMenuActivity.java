// Stand-in for Google Play services' OssLicensesMenuActivity (play-services-oss-licenses is not
// served): shows the open-source licence notes of res/raw/third_party_licenses, the file that
// library reads, as scrolling text.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Scanner;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        int id = getResources().getIdentifier("third_party_licenses", "raw", getPackageName());
        if (id != 0) {
            Scanner scanner = new Scanner(getResources().openRawResource(id), "UTF-8").useDelimiter("\\A");
            text.setText(scanner.hasNext() ? scanner.next() : "");
            scanner.close();
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
