/*
 * Builds the main screen as a ViewPager of fragments tied to a TabLayout, plus an options menu.
 * The tabs string array gives each page's title and the page count. Positions 0 to 4 each get
 * their own fragment class, and every later position gets RankingTorcidaFragment. The class does
 * not override onOptionsItemSelected, so it handles no menu selections itself.
 */
package mobi.brinerix.celebritymobile.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import mobi.brinerix.celebritymobile.R;

/**
 * The main screen: the six screens as tabs. The options menu's items are handled by the screen
 * on show, which may put its own menu in place of this one.
 */
public class CelebrityMobile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celebrity_mobile);

        // Final because the anonymous adapter reads it later. Its length is the page count, so a
        // title added to the array adds a page.
        final String[] titles = getResources().getStringArray(R.array.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it has no fragment for a position
                // yet, so each case returns a new instance. Any position of 5 or more falls to
                // default: with six titles, position 5 gets RankingTorcidaFragment, and a seventh
                // title would show that screen a second time.
                switch (position) {
                    case 0:
                        return new NewsListFragment();
                    case 1:
                        return new VideosListFragment();
                    case 2:
                        return new ChatFragment();
                    case 3:
                        return new ClassificationFragment();
                    case 4:
                        return new NextMatchesFragment();
                    default:
                        return new RankingTorcidaFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_celebrity_mobile, menu);
        return true;
    }
}
