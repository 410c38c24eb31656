package com.xm.gorilla.tools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xm.gorilla.R;

/**
 * Screen of menu type 1700; it shows the title of the menu row that opened it.
 */
public class ExpressToolsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        setContentView(R.layout.news_details);
        ((TextView) findViewById(R.id.tv_contents)).setText(title);
    }
}
