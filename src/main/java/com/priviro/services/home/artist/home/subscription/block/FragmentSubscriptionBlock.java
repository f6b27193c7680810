package com.priviro.services.home.artist.home.subscription.block;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PriviroDialog;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Tells a professional that a feature is not part of their plan and leads them to the Business tab,
 * where they can add the feature or upgrade. The screen that needs the feature adds this fragment on
 * top of itself.
 *
 * <p>Arguments: "title", "desc" (the message), "price" (what the feature costs as an add-on),
 * "upgrade_to" (the plan that includes it), "showImage", "showButton" with "button_string" (the action
 * button's text), "show_priviro_dialog" (show the message as a dialog rather than as a full-screen
 * block) and "popBackStack" (closing the block only removes it; otherwise closing leaves the screen).
 * A block that is not dismissable has no close button and stays until the professional leaves.
 */
public class FragmentSubscriptionBlock extends Fragment {

    private static final String ARG_DISMISSABLE = "dismissable";
    private static final String ARG_PERMISSION = "permission_object";

    private boolean isDismissable;
    private ProfessionalPlan.PermissionObject permissionObject;
    private PriviroDialog dialog;
    private boolean isClosing;

    public static FragmentSubscriptionBlock create(Bundle args, boolean isDismissable, ProfessionalPlan.PermissionObject permissionObject) {
        FragmentSubscriptionBlock fragment = new FragmentSubscriptionBlock();
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putBoolean(ARG_DISMISSABLE, isDismissable);
        if (permissionObject != null) {
            bundle.putParcelable(ARG_PERMISSION, permissionObject);
        }
        fragment.setArguments(bundle);
        fragment.isDismissable = isDismissable;
        fragment.permissionObject = permissionObject;
        return fragment;
    }

    private Bundle args() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    private boolean showAsDialog() {
        // A block that can't be dismissed stays on screen as a full block rather than a modal dialog
        return args().getBoolean("show_priviro_dialog", false) && isDismissable;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = args();
        isDismissable = args.getBoolean(ARG_DISMISSABLE, true);
        if (permissionObject == null && args.containsKey(ARG_PERMISSION)) {
            permissionObject = args.getParcelable(ARG_PERMISSION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subscription_block, container, false);

        if (showAsDialog()) {
            // The dialog carries the message; the fragment itself stays out of the way
            root.setVisibility(View.GONE);
            return root;
        }

        Bundle args = args();
        root.findViewById(R.id.subscription_block_image)
                .setVisibility(args.getBoolean("showImage", false) ? View.VISIBLE : View.GONE);

        TextView title = (TextView) root.findViewById(R.id.subscription_block_title);
        title.setText(args.getString("title", ""));

        TextView desc = (TextView) root.findViewById(R.id.subscription_block_desc);
        desc.setText(Html.fromHtml(args.getString("desc", "")));

        Button action = (Button) root.findViewById(R.id.subscription_block_action);
        action.setText(actionText());
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBusiness();
            }
        });

        Button close = (Button) root.findViewById(R.id.subscription_block_close);
        close.setVisibility(isDismissable ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showAsDialog() && dialog == null) {
            showDialog();
        }
    }

    /** The action button's text: the caller's, else the add-on price or the plan to upgrade to. */
    private String actionText() {
        Bundle args = args();
        String buttonString = args.getString("button_string");
        if (args.getBoolean("showButton", false) && !Utility.isEmpty(buttonString)) {
            return buttonString;
        }
        String upgradeTo = args.getString("upgrade_to");
        if (!Utility.isEmpty(upgradeTo)) {
            return getString(R.string.subscription_block_upgrade_to, upgradeTo);
        }
        String price = args.getString("price");
        if (Utility.isEmpty(price) && permissionObject != null && permissionObject.permission != null) {
            price = permissionObject.permission.priceDisplay;
        }
        if (!Utility.isEmpty(price)) {
            return getString(R.string.subscription_block_unlock_for, price);
        }
        return getString(R.string.subscription_block_view_plans);
    }

    private void showDialog() {
        Bundle args = args();
        dialog = PriviroDialog.create(getActivity())
                .setTitle(args.getString("title", ""))
                .setMessage(Html.fromHtml(args.getString("desc", "")))
                .setPositiveButton(actionText(), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog priviroDialog, View view) {
                        goToBusiness();
                    }
                })
                .setNegativeButton(getString(R.string.subscription_block_not_now), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog priviroDialog, View view) {
                        priviroDialog.dismiss();
                    }
                })
                .setDismissable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
                close();
            }
        });
        dialog.show();
    }

    /** Sends the professional to the Business tab, where plans and add-ons are managed. */
    private void goToBusiness() {
        Timber.d("Subscription block: go to the business tab");
        EventBus.getDefault().postSticky(new SwitchToBusinessTabEvent());
        close();
    }

    /**
     * Removes the block. When the caller asked for "popBackStack" the screen below stays usable;
     * otherwise the feature is needed to use the screen at all, so the professional leaves it.
     */
    private void close() {
        if (isClosing || !isAdded()) {
            return;
        }
        isClosing = true;

        if (dialog != null) {
            PriviroDialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }

        FragmentManager fragmentManager = getFragmentManager();
        boolean popBackStack = args().getBoolean("popBackStack", false);

        if (popBackStack || !isDismissable) {
            if (fragmentManager != null) {
                if (fragmentManager.getBackStackEntryCount() > 0 && popBackStack) {
                    fragmentManager.popBackStack();
                } else {
                    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        if (dialog != null) {
            PriviroDialog shown = dialog;
            dialog = null;
            shown.setOnDismissListener(null);
            shown.dismiss();
        }
        super.onDestroyView();
    }
}
