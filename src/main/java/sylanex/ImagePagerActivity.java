/*
 * Shows a full-screen, swipeable set of Image objects passed through the intent, one
 * PhotoDetailFragment per page. A "position of total" indicator and a watermark overlay track the
 * selected page, and the watermark is shown only when that image has text. onCreate sets the
 * indicator and watermark for the first image, then jumps to the requested index. A different
 * index fires onPageSelected, which updates both for that page.
 */
package sylanex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridario.ps.R;

import java.util.ArrayList;

import pojo.Image;

public class ImagePagerActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mViewPager;
    private TextView mIndexTv;
    private WaterMarkView mWaterMarkView;
    /**
     * Holds the fragment getItem built for whatever page was current when it ran.
     */
    private Fragment mCurrentFragment;
    private ImagePagerAdapter mAdapter;
    private ArrayList<Image> mImages;
    private int pagerPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_browse);
        mIndexTv = findViewById(R.id.index_tv);
        mViewPager = findViewById(R.id.viewpager);
        mWaterMarkView  = findViewById(R.id.water_mark_view);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // The extra must hold an ArrayList of Image with at least one entry, since get(0) below
        // reads the first.
        mImages = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With 5 images the indicator is formatted with 1 and 5, before any page selection.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mViewPager.getAdapter().getCount());
        mIndexTv.setText(text);
        Image image = mImages.get(0);
        if (!TextUtils.isEmpty(image.getText())) {
            mWaterMarkView.setVisibility(View.VISIBLE);
            mWaterMarkView.setWaterName(image.getText());

        } else {
            mWaterMarkView.setVisibility(View.INVISIBLE);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting index 2 of 5 formats the indicator with 3
                // and 5.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1,
                        mViewPager.getAdapter().getCount());
                mIndexTv.setText(text);
                Image image = mImages.get(position);
                if (!TextUtils.isEmpty(image.getText())) {
                    mWaterMarkView.setVisibility(View.VISIBLE);
                    mWaterMarkView.setWaterName(image.getText());

                } else {
                    mWaterMarkView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // 更新下标
        mViewPager.setCurrentItem(pagerPosition);
    }

    /**
     * FragmentStatePagerAdapter discards off-screen fragments and calls getItem again when they
     * return, so fragments are rebuilt from mImages on demand.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {


        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = PhotoDetailFragment.newInstance(mImages.get(position));
            // getItem is called when neighbouring pages are built too, so only the fragment for
            // the current index updates mCurrentFragment.
            if (position == mViewPager.getCurrentItem()) {
                mCurrentFragment = fragment;
            }
            return fragment;
        }
    }
}
