package com.seltelor.lazymediadeluxe.model.base;

import android.support.v17.leanback.app.GuidedStepFragment;

/**
 * Adds nothing yet and serves as the shared base type for guided steps.
 */
public class BaseGuidedFragment extends GuidedStepFragment {
}
