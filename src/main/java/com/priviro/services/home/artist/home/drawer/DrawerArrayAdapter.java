/*
 * Drives the navigation drawer's menu and the user-info header for MainActivity. The constructor
 * finds the header views and builds one five-entry base menu, which is copied into the public, pro
 * and non-pro lists. Each switchTo method clears useMenu and refills it from one of those lists
 * plus the footer, and the admin list for admins. It then updates the header views and installs
 * the matching header click listener before redrawing. getView, getCount, getItem, getItemViewType
 * and isEnabled read their rows from useMenu.
 */
package com.priviro.services.home.artist.home.drawer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DrawerItem;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;

public class DrawerArrayAdapter extends ArrayAdapter<DrawerItem> {

    RelativeLayout userInfo;
    MainActivity activity;
    /**
     * This adapter only ever sets the value to -1, when the header is clicked and the action
     * proceeds; notifyDataSetChanged follows so the rows redraw.
     */
    public int selectedItem = -1;
    View fixedImage, profile;
    ImageView userImg;
    TextView userSubtitle;

    RequestManager requestManager;

    Button planTitle;

    /**
     * useMenu is the list shown on screen, and the others are the sources it is rebuilt from.
     * menuThin, menuPro and menuUnPro start as copies of menu and share its DrawerItem objects,
     * while menuAdmin and menuFooter start empty.
     */
    ArrayList<DrawerItem> useMenu, menu, menuThin, menuPro, menuUnPro,
            menuAdmin, menuFooter;

    static class ViewHolder {
        Button button;
        ImageView icon;
        TextView text;
    }

    public DrawerArrayAdapter(MainActivity activity, int resource,
                              boolean hasProfessional, RelativeLayout userInfo, RequestManager requestManager) {
        super(activity, resource);
        this.userInfo = userInfo;
        this.activity = activity;
        this.requestManager = requestManager;
        fixedImage = userInfo.findViewById(R.id.fixedImage);
        profile = userInfo.findViewById(R.id.profile);
        planTitle = (Button) userInfo.findViewById(R.id.plan_title_btn);
        userImg = (ImageView) userInfo.findViewById(R.id.profileImg);
        userSubtitle = (TextView) userInfo.findViewById(R.id.profileSubtitle);
        useMenu = new ArrayList<>();
        menu = new ArrayList<>();
        menu.add(new DrawerItem(activity.getString(R.string.free_beauty_services), false, 0, 3013));
        menu.add(new DrawerItem(activity.getString(R.string.learn_more), false, 0, 3009));
        menu.add(new DrawerItem(activity.getString(R.string.message_priviro), false, 0, 3011));
        menu.add(new DrawerItem(activity.getString(R.string.about_us), false, 0, 3010));
        // The QR code entry is the only one created with a drawable resource; the other entries
        // pass 0.
        menu.add(new DrawerItem(activity.getString(R.string.my_qr_code), false, R.drawable.q_r_code, 3012));


        menuThin = new ArrayList<>();
        menuThin.addAll(menu);

        menuPro = new ArrayList<>();
        menuPro.addAll(menu);

        menuUnPro = new ArrayList<>();
        menuUnPro.addAll(menu);

        // Until a switchTo method runs, the drawer shows the base entries with no footer.
        useMenu.addAll(menuThin);

        menuAdmin = new ArrayList<>();
        menuFooter = new ArrayList<>();
    }

    /**
     * Two view types keep header rows and ordinary rows from being recycled into each other's
     * layout, since getView inflates only when convertView is null.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        if (useMenu.get(position).isHeader()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return useMenu.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            // Headers use list_nav_header with a button, and other rows use list_nav with an icon;
            // both layouts provide the text view.
            if (useMenu.get(position).isHeader()) {
                convertView = inflater.inflate(R.layout.list_nav_header, parent,
                        false);


                viewHolder.button = (Button) convertView.findViewById(R.id.button);
            } else {

                convertView = inflater.inflate(R.layout.list_nav, parent,
                        false);

                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.icon);
            }

            viewHolder.text = (TextView) convertView
                    .findViewById(R.id.text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null name hides the text, so a recycled row shows no stale label.
        if (useMenu.get(position).getName() != null) {
            viewHolder.text.setText(useMenu.get(position).getName());
            viewHolder.text.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text.setVisibility(View.GONE);
        }

        // On every bind, header rows have their button hidden and its listener removed.
        if (useMenu.get(position).isHeader()) {

            convertView.setBackgroundResource(android.R.color.transparent);
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.button.setOnClickListener(null);
        } else if (useMenu.get(position).getIcon() != 0) {

            viewHolder.icon.setImageResource(useMenu.get(position).getIcon());
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            // The icon is hidden rather than left as it was, so a recycled row does not keep
            // another item's icon.
            viewHolder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public DrawerItem getItem(int position) {
        return useMenu.get(position);
    }

    /**
     * Headers are disabled so that ListView does not treat them as selectable rows.
     */
    public boolean isEnabled(int position) {
        if (useMenu.get(position).isHeader()) {
            return false;
        }
        return true;
    }

    public void setImage(String img) {
    }

    public void setOnClickToLogged() {
        setImage(null);

        userInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is cleared before leaving: lastSelect becomes -1, -1 is pushed
                // onto activity.position, selectedItem becomes -1, and the rows redraw.
                activity.lastSelect = -1;
                activity.position.add(-1);
                selectedItem = -1;
                notifyDataSetChanged();
                Intent intent = new Intent(getContext(), WelcomeActivity.class);
                intent.putExtra("type", 69);
                // Opens WelcomeActivity for a result, passing 69 both as the type extra and as the
                // request code.
                activity.startActivityForResult(intent, 69);
            }
        });

    }

    public void setOnClickToPro() {
        // The listener captures proId when this method runs, so a later change to the current pro
        // user is not seen until the method is called again.
        final String proId = AppSettings.getCurrentProUserId();
        String proEnabled = AppSettings.SPFUser.getValue("professional_enabled_at", "");
        // Both the pro id and professional_enabled_at must be non-empty; otherwise the header gets
        // the logged-in behaviour.
        if (!Utility.isEmpty(proId) && !Utility.isEmpty(proEnabled)) {
            userInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The access check answers through the callback, and nothing happens when it
                    // reports false.
                    AppSettings.hasAccess(activity, new HasAccessCallback() {
                        @Override
                        public void done(boolean hasAccess) {
                            if (hasAccess) {
                                activity.lastSelect = -1;
                                activity.position.add(-1);
                                selectedItem = -1;
                                notifyDataSetChanged();
                                Intent intent = new Intent(getContext(), WelcomeActivity.class);
                                intent.putExtra("type", 57);
                                intent.putExtra("proId", proId);
                                // This activity is started without a result, unlike the other two
                                // header actions.
                                getContext().startActivity(intent);
                            }
                        }
                    });
                }
            });
        } else {
            setOnClickToLogged();
        }
    }

    public void setOnClickToPublic() {
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.hasAccess(activity, new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                        if (hasAccess) {
                            activity.lastSelect = -1;
                            activity.position.add(-1);
                            selectedItem = -1;
                            notifyDataSetChanged();
                            // The adapter is invalidated as well as changed before the welcome
                            // flow starts under MainActivity.WELCOME_PROCESS.
                            notifyDataSetInvalidated();
                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            activity.startActivityForResult(intent, MainActivity.WELCOME_PROCESS);
                        }
                    }
                });
            }
        });
    }

    public void switchToPro() {
        // Calling removeAll with the list itself empties it in place, so the same list object
        // stays in use.
        useMenu.removeAll(useMenu);
        final String proId = AppSettings.getCurrentProUserId();
        final String proEnabled = AppSettings.SPFUser.getValue("professional_enabled_at", "");


        // The same condition as in setOnClickToPro, so the menu source and the header action
        // agree.
        if (!Utility.isEmpty(proId) && !Utility.isEmpty(proEnabled)) {
            useMenu.addAll(menuPro);
        } else {
            useMenu.addAll(menuUnPro);
        }
        // The order matters: base entries first, then the footer, then the admin entries that
        // switchToAdmin appends. Positions returned by findItemPos therefore depend on the current
        // state.
        useMenu.addAll(menuFooter);
        switchToAdmin();
        setUsername();
        setOnClickToPro();
        notifyDataSetChanged();
    }

    public void switchToUnPro() {
        useMenu.removeAll(useMenu);
        useMenu.addAll(menuUnPro);
        useMenu.addAll(menuFooter);
        switchToAdmin();
        setUsername();
        setOnClickToLogged();
        notifyDataSetChanged();
    }

    public void switchToLogged() {
        useMenu.removeAll(useMenu);
        useMenu.addAll(menu);
        useMenu.addAll(menuFooter);
        switchToAdmin();
        setUsername();
        setOnClickToLogged();
        notifyDataSetChanged();
    }

    public void switchToPublic() {
        useMenu.removeAll(useMenu);
        useMenu.addAll(menuThin);
        useMenu.addAll(menuFooter);
        // The public state calls neither switchToAdmin nor setUsername; it shows the fixed image
        // and hides the profile area and the plan title.
        fixedImage.setVisibility(View.VISIBLE);
        profile.setVisibility(View.GONE);
        planTitle.setVisibility(View.GONE);

        setOnClickToPublic();
        notifyDataSetChanged();
    }

    public void setUsername() {
        fixedImage.setVisibility(View.GONE);
        profile.setVisibility(View.VISIBLE);
        // The plan button is shown only when a non-empty plan_title is stored.
        if (!Utility.isEmpty(AppSettings.SPFUser.getValue("plan_title", ""))) {
            planTitle.setVisibility(View.VISIBLE);
            planTitle.setText(AppSettings.SPFUser.getValue("plan_title", ""));
        } else {
            planTitle.setVisibility(View.GONE);
        }
        String loadImg = AppSettings.SPFUser.getValue("user_image", "");

        // When there is a current pro user, professional_image replaces user_image.
        if (AppSettings.getCurrentProUserId().length() > 0) {
            loadImg = AppSettings.SPFUser.getValue("professional_image", "");
        }
        // Drawables from an earlier load are cleaned up first; Glide then loads the new image with
        // a grey placeholder, a cross-fade and a circular crop.
        if (!Utility.isEmpty(userImg))
            Utility.cleanupDrawables(userImg);

        requestManager.load(loadImg).
                placeholder(R.drawable.grey).
                crossFade().
                transform(new CircleTransform(getContext()))
                .into(userImg);
        // The subtitle is shown only when both a pro user id and a professional_username are
        // stored non-empty.
        if (!Utility.isEmpty(AppSettings.getCurrentProUserId()) &&
                !Utility.isEmpty(AppSettings.SPFUser.getValue("professional_username", ""))) {

            userSubtitle.setText(AppSettings.SPFUser.getValue("professional_username", ""));
            userSubtitle.setVisibility(View.VISIBLE);
        } else {
            userSubtitle.setVisibility(View.GONE);
        }
    }

    public void switchToAdmin() {
        // Admin entries are appended to whatever useMenu already holds, so callers run this after
        // adding the base and footer entries.
        if (AppSettings.isAdmin) {
            useMenu.addAll(menuAdmin);
        }
    }

    /**
     * Searches the visible list linearly by getType and returns the first matching position. It
     * returns -1 when no visible item has that type, for example when the current state's list
     * lacks it.
     */
    public int findItemPos(int itemId) {

        for (int x = 0; x < useMenu.size(); x++) {
            if (useMenu.get(x).getType() == itemId) {
                return x;
            }
        }
        return -1;
    }
}
