/*
 * Gives fragments a findView helper that casts the found view to the expected type.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected <T extends View> T findView(View parent, int resId) {
        return (T) parent.findViewById(resId);
    }
}
