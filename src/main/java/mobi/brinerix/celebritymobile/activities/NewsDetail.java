/*
 * Reads a Notice from the launching intent and shows it through showNotice, which subclasses
 * override to swap in their own layout. The share menu item sends the notice's short URL as plain
 * text through a chooser. showNotice and the share handler both read the notice field, so onCreate
 * has to set it before either runs.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Notice;

/**
 * Shows one news item as text, and shares the text that the list prepared for it.
 */
public class NewsDetail extends AppCompatActivity {

    /**
     * Protected so that an overriding showNotice, as in NewsDetailWeb, can read it. It is set once
     * in onCreate.
     */
    protected Notice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one the caller used. getSerializableExtra returns null when the
        // extra is absent, and showNotice assumes a non-null notice.
        notice = (Notice) getIntent().getSerializableExtra("com.celebritymobile.model.Notice");
        showNotice();
    }

    protected void showNotice() {
        // setContentView sits here rather than in onCreate so that an override can pick a
        // different layout.
        setContentView(R.layout.activity_news_detail);
        ((TextView) findViewById(R.id.news_title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.news_source)).setText(notice.getSource());
        ((TextView) findViewById(R.id.news_date)).setText(notice.getData());
        ((TextView) findViewById(R.id.news_content)).setText(notice.getContent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_share is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text is the notice's shorUrl, not its content.
            share.putExtra(Intent.EXTRA_TEXT, notice.getShorUrl());
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
