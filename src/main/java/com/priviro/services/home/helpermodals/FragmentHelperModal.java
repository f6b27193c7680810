/*
 * Walks the user through a list of instruction cards that are queued with addInstruction before
 * the view exists, and shows them one at a time. The `instructions` list and the `current` index
 * hold all the state. show() fills the views for one index and fires beforeDisplay and then
 * onDisplay. showNext() and the close control first fire afterDisplay on the card being left, then
 * either show the next index or close the helper. close() pops the back stack when the top entry
 * is the helper's own; otherwise it removes the fragment directly. The list is kept only in
 * memory, so a recreated fragment has no cards and closes itself from onViewCreated.
 */
package com.priviro.services.home.helpermodals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.InstructionsModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A helper shown over the screen (in its R.id.helper_fragment_container, on the back stack as
 * "helper_fragment") that walks the user through a few instructions, one card at a time: each card's
 * button goes to the next one, the last one's closes the helper. An instruction's
 * {@link InstructionsModel.InstructionsEvent} hears when its card is about to show, shows, and is left.
 */
public class FragmentHelperModal extends Fragment {

    /**
     * List order is display order, and each instruction's position field matches its index here.
     */
    private final List<InstructionsModel> instructions = new ArrayList<>();
    /**
     * Index of the card on screen, set only by show(). It survives view recreation while the
     * instance lives, and onViewCreated resets it when it falls out of range.
     */
    private int current;

    private TextView counter;
    private TextView title;
    private TextView description;
    private Button button;

    public static FragmentHelperModal create() {
        return new FragmentHelperModal();
    }

    /** Adds an instruction after the ones already added; call before the helper shows. */
    public FragmentHelperModal addInstruction(InstructionsModel instruction) {
        // Null is ignored. The position is assigned before the add, so the third instruction added
        // gets position 2.
        if (instruction != null) {
            instruction.position = instructions.size();
            instructions.add(instruction);
        }
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.frame_helper_modal, container, false);

        counter = (TextView) root.findViewById(R.id.helper_modal_counter);
        title = (TextView) root.findViewById(R.id.helper_modal_title);
        description = (TextView) root.findViewById(R.id.helper_modal_desc);
        button = (Button) root.findViewById(R.id.helper_modal_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        // The close control fires afterDisplay for the current card before closing, so the event
        // hears the card being left even when the user skips the rest.
        root.findViewById(R.id.helper_modal_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveCurrent();
                close();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // close() is posted to the view's queue so the removal runs after this lifecycle callback
        // returns, not while the view is still being set up.
        if (instructions.isEmpty()) {
            // Nothing to show (the instructions do not outlive a recreated screen)
            view.post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
            return;
        }
        // Guards against an index from an earlier run that exceeds the list, for example current 3
        // with only 2 instructions, which restarts at 0.
        if (current >= instructions.size()) {
            current = 0;
        }
        show(current);
    }

    /**
     * The order matters: beforeDisplay runs before the views change and onDisplay runs after they
     * are filled.
     */
    private void show(int position) {
        current = position;
        InstructionsModel instruction = instructions.get(position);
        if (instruction.instructionsEvent != null) {
            instruction.instructionsEvent.beforeDisplay();
        }

        // The counter shows only when there is more than one card. For example, position 1 of 3
        // reads "2 / 3".
        if (instructions.size() > 1) {
            counter.setVisibility(View.VISIBLE);
            counter.setText((position + 1) + " / " + instructions.size());
        } else {
            counter.setVisibility(View.GONE);
        }
        title.setText(instruction.title);
        description.setText(instruction.description);
        // A custom label wins. Otherwise every card but the last reads "next" and the last reads
        // "close", so with 3 cards position 2 gets the close label.
        if (instruction.button != null) {
            button.setText(instruction.button);
        } else {
            button.setText(position < instructions.size() - 1 ? R.string.helper_modal_next : R.string.helper_modal_close);
        }

        if (instruction.instructionsEvent != null) {
            instruction.instructionsEvent.onDisplay();
        }
    }

    private void showNext() {
        leaveCurrent();
        // On the last card there is no next index, so the button closes the helper after
        // afterDisplay has fired.
        if (current + 1 < instructions.size()) {
            show(current + 1);
        } else {
            close();
        }
    }

    private void leaveCurrent() {
        // The bounds check keeps an empty list or a stale index from throwing.
        if (current < instructions.size()) {
            InstructionsModel instruction = instructions.get(current);
            if (instruction.instructionsEvent != null) {
                instruction.instructionsEvent.afterDisplay();
            }
        }
    }

    /** Takes the helper off the screen. */
    public void close() {
        FragmentManager manager = getFragmentManager();
        // Returns silently when the fragment is detached, so a second close after removal does
        // nothing.
        if (manager == null || !isAdded()) {
            return;
        }
        try {
            // The back stack is popped only when its top entry is the helper's own, so another
            // screen's entry is never popped. Otherwise the fragment is removed with
            // commitAllowingStateLoss, which still works after the activity state is saved.
            if (manager.getBackStackEntryCount() > 0
                    && "helper_fragment".equals(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName())) {
                manager.popBackStack();
            } else {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // A transaction refused by the fragment manager is logged instead of crashing.
            Timber.e(e, "Could not close the helper");
        }
    }
}
