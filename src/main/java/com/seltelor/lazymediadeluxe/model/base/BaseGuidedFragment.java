/*
 * Leanback GuidedStepFragment subclass that adds no members of its own.
 */
package com.seltelor.lazymediadeluxe.model.base;

import androidx.leanback.app.GuidedStepFragment;

public class BaseGuidedFragment extends GuidedStepFragment {
}
