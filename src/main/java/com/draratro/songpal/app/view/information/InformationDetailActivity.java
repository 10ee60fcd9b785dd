package com.draratro.songpal.app.view.information;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.ActivityInformationListBinding;

/**
 * Information Detail Activity: shows the item picked in the information list. Started by
 * InformationListFragment with the same automotive extra as the list.
 */
public class InformationDetailActivity extends ScreenActivity {
    private SongPalToolbar toolbar;

    // The detail screen has the same frame as the list: a toolbar over one fragment container.
    private ActivityInformationListBinding binding;

    private void setupToolbar() {
        if (null != toolbar) {
            toolbar.showNavigationIcon();
            if (getIntent().getBooleanExtra(InformationListActivity.EXTRA_IS_AUTOMOTIVE, false)) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.E));
            }
            toolbar.setOnNavigationClickListener(this::onBackClicked);
            setSupportActionBar(toolbar);
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setDisplayShowTitleEnabled(false);
            }
            SongPalToolbar.setActivityTitleRes(this, R.string.I1);
        }
    }

    private void onBackClicked() {
        LoggerWrapper.logUiPartClicked(AlUiPart.ACTION_BAR_BACK);
        onBackPressed();
    }

    /**
     * Back returns to the list, which stays below this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SongPal songpal = (SongPal) getApplication();
        if (!songpal.acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        binding = ActivityInformationListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.getRoot().findViewById(R.id.toolbar);
        setupToolbar();

        // After recreation the fragment manager restores the detail fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.M2, InformationDetailFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        SongPal songpal = (SongPal) getApplication();
        // Pairs with acquireService in onCreate.
        songpal.releaseServiceRef();
        binding = null;
        toolbar = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
