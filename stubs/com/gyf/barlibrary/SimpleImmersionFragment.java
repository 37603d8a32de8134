// Stand-in for com.gyf.barlibrary.SimpleImmersionFragment (no registry serves it), written from
// the app's BaseFragment: a Fragment that sets up its status bar whenever it becomes visible.
package com.gyf.barlibrary;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Calls initImmersionBar() when immersionBarEnabled() and the fragment is shown to the user: when
 * its view is created while visible, on setUserVisibleHint(true) after that, and when it is shown
 * again after being hidden.
 */
public abstract class SimpleImmersionFragment extends Fragment {

    public boolean immersionBarEnabled() {
        return true;
    }

    public abstract void initImmersionBar();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initIfVisible();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            initIfVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        initIfVisible();
    }

    @SuppressWarnings("deprecation")
    private void initIfVisible() {
        if (getUserVisibleHint() && !isHidden() && immersionBarEnabled()) {
            initImmersionBar();
        }
    }
}
