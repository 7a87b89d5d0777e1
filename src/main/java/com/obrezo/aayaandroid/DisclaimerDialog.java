/*
 * Dialog fragment that shows a titled disclaimer with three buttons. Each button reports its own
 * choice to a listener set by the caller, and that listener decides everything else, including
 * dismissing the dialog.
 */
package com.obrezo.aayaandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class DisclaimerDialog extends androidx.appcompat.app.AppCompatDialogFragment {
    private DisclaimerListener listener;

    /**
     * The framework recreates fragments through this no-argument constructor, so the title travels
     * in the arguments bundle set by newInstance rather than in a field.
     */
    public DisclaimerDialog() {
    }

    public static DisclaimerDialog newInstance(String title) {
        DisclaimerDialog fragment = new DisclaimerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is read when the button is clicked, not when it is bound, so a listener set
     * later still receives the choice; with none set the click is ignored.
     */
    private void bindButton(View parentView, int resourceId, DisclaimerListener.DisclaimerChoice choice) {
        final Button button = parentView.findViewById(resourceId);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChoice(choice);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindButton(view, R.id.agree_button, DisclaimerListener.DisclaimerChoice.AGREE);
        bindButton(view, R.id.agree_and_dont_show_again_button, DisclaimerListener.DisclaimerChoice.AGREE_AND_DONT_SHOW_AGAIN);
        bindButton(view, R.id.disagree_button, DisclaimerListener.DisclaimerChoice.DISAGREE);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The listener lives only in this field, so a dialog recreated by the framework has none until
     * it is set again.
     */
    public void setListener(DisclaimerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The title handed to newInstance is shown as the dialog's title.
        getDialog().setTitle(requireArguments().getString("title"));
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.disclaimer_dialog, container);
    }

    public interface DisclaimerListener {
        enum DisclaimerChoice {
            AGREE,
            AGREE_AND_DONT_SHOW_AGAIN,
            DISAGREE
        }

        void onChoice(DisclaimerChoice choice);
    }
}
