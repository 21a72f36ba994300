/*
 * Fragment that fills its container with a single centred text. The text is passed to newInstance
 * and kept in the arguments bundle under "message", so it is still there when the fragment is
 * recreated.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MessageFragment extends Fragment {
    TextView messageView;

    public static MessageFragment newInstance(String message) {
        MessageFragment f = new MessageFragment();
        Bundle b = new Bundle();
        b.putString("message", message);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageView = new TextView(getActivity());
        messageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        messageView.setGravity(Gravity.CENTER);
        // Reads the text that newInstance stored. A fragment made without newInstance has no
        // arguments to read.
        messageView.setText(getArguments().getString("message"));
        return messageView;
    }
}
