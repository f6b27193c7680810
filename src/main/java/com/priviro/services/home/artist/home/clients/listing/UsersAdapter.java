/*
 * Renders a pinned-section list that mixes a professional's clients with phone contacts. The rows
 * come from the caller's List<User> rather than from ArrayAdapter's own storage. getItemViewType
 * sorts each row into header (1), no-clients placeholder (2) or ordinary row (0), and getView
 * inflates and binds the matching layout through a ViewHolder. isItemViewTypePinned tells
 * PinnedSectionListView which rows stay pinned, and photos load through the injected Glide
 * RequestManager.
 */
package com.priviro.services.home.artist.home.clients.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.hb.views.PinnedSectionListView;
import com.priviro.services.R;
import com.priviro.services.model.Client;
import com.priviro.services.model.PhoneContact;
import com.priviro.services.model.Service;
import com.priviro.services.model.User;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UsersAdapter extends ArrayAdapter<Service> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * The list is held by reference, so when the caller changes it and calls notifyDataSetChanged,
     * getCount and getView see the new contents.
     */
    List<User> list;

    private final RequestManager requestManager;

    /**
     * Caches the row's subviews. Which fields get set depends on the row type; for example, header
     * rows fill only name and placeholder rows fill only desc.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView desc;
    }

    /**
     * Rows whose view type equals User.TYPE_HEADER stay pinned at the top of the list while it
     * scrolls.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == User.TYPE_HEADER;
    }

    /**
     * The list is not passed to super, so ArrayAdapter's internal array stays empty and the
     * getCount override supplies the row count instead.
     */
    public UsersAdapter(Context context, int resource, List<User> objects, RequestManager requestManager) {
        super(context, resource);
        list = objects;
        this.requestManager = requestManager;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder viewHolder;
        // Views are inflated only when new. Recycled views bring their ViewHolder back from the
        // tag, and getViewTypeCount of 3 keeps each recycled view matched to its type's layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();

            if (type == 1) {
                convertView = inflater.inflate(R.layout.list_phone_contacts_header, parent, false);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.headerText);
                convertView.setClickable(false);


            } else if (type == 2) {
                // The placeholder row uses the no_clients layout, and no item data is bound to it
                // below.
                convertView = inflater.inflate(R.layout.list_noclients, parent, false);
                viewHolder.desc = (TextView) convertView
                        .findViewById(R.id.no_clients);

            } else {
                convertView = inflater.inflate(R.layout.list_client, parent, false);
                viewHolder.photo = (ImageView) convertView
                        .findViewById(R.id.photo);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.desc = (TextView) convertView
                        .findViewById(R.id.desc);

            }


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Context context = getContext();

        // Type 2 rows skip binding, so the placeholder shows only what its layout defines.
        if (type != 2) {
            User item = list.get(position);
            if (item instanceof Client) {
                Client client = (Client) item;
                viewHolder.name.setText(item.name);
                // For example, bookingCount 3 and gmvCount 120.5 give "3 ", then the lowercased
                // booking_plural string, then ", $120.50" under a locale that uses a dot as
                // decimal separator. A count of 1 or less uses the singular string as it is.
                String desc = (client.bookingCount + " " + (client.bookingCount > 1 ? context.getString(R.string.booking_plural).toLowerCase() : context.getString(R.string.booking)) + ", $" + String.format(Locale.getDefault(), "%.2f", client.gmvCount));
                viewHolder.desc.setText(desc);

                // When there is no linked user image, the default contact icon is set directly,
                // which also clears any image left on a recycled view.
                if (!Utility.isEmpty(client.user) && !Utility.isEmpty(client.user.getImage())) {
                    requestManager.load(client.user.getImage())
                            .placeholder(R.drawable.ic_contact)
                            .transform(new CircleTransform(getContext()))
                            .into(viewHolder.photo);
                } else {
                    viewHolder.photo.setImageResource(R.drawable.ic_contact);
                }
            } else if (item instanceof PhoneContact) {
                PhoneContact contact = (PhoneContact) item;
                // The last name is appended only when it is non-null; for example, "Ann" and "Lee"
                // give "Ann Lee".
                String name = item.firstName;
                if (item.lastName != null) {
                    name += " " + item.lastName;
                }
                viewHolder.name.setText(name);
                String desc = "";
                // Only the first entry of the first phone map is shown, and the rest are counted.
                // For example, three phones whose first map is {"mobile": "123"} give "(mobile)
                // 123", a newline, "+2 ", the number string and a trailing "s"; two phones give
                // "+1" with no "s".
                int pCount = contact.phones.size();
                if (pCount > 0) {
                    String phoneType = "";
                    String number = "";
                    for (Map<String, String> stringStringMap : item.phones) {
                        Set<Map.Entry<String, String>> set = stringStringMap.entrySet();
                        // only the first entry of each phone map is used
                        for (Map.Entry<String, String> me : set) {
                            phoneType = me.getKey();
                            number = me.getValue();
                            break;
                        }
                        desc += "(" + phoneType + ") " + number + "";
                        if (pCount > 1) {
                            desc += "\n+" + (pCount - 1) + " " + context.getString(R.string.number);
                        }
                        if (pCount > 2) {
                            desc += "s";
                        }
                        // Leaves after the first phone map, because the remaining phones appear
                        // only in the count.
                        break;

                    }

                }
                viewHolder.desc.setText(desc);
                // Contacts always go through Glide, showing the contact icon as a placeholder
                // while userImg loads.
                requestManager.load(item.userImg)
                        .placeholder(R.drawable.ic_contact)
                        .transform(new CircleTransform(getContext()))
                        .into(viewHolder.photo);

            } else {
                // Items that are neither a Client nor a PhoneContact are drawn as section headers,
                // joining the item name, " - " and the contacts string.
                String header = item.name + " - " + context.getString(R.string.contacts);
                viewHolder.name.setText(header);


            }
        }


        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty one.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list yields 0. The header check comes before the Client check, so a
        // header gets type 1 even if it is a Client, and only new clients get the placeholder type
        // 2.
        if (list != null && !list.isEmpty()) {
            User user = list.get(position);

            if (user.type == User.TYPE_HEADER) {
                return 1;
            } else if (user instanceof Client) {
                Client client = (Client) user;
                if (client.isNew()) return 2;
            }
        }
        return 0;
    }

}
