/*
 * An ArrayAdapter that reports one fewer row than its list holds, so the list's last entry is
 * never shown.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class BankAdapter<T> extends ArrayAdapter<T> {

    public BankAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // An empty list stays at 0 rather than -1; a list of 5 entries reports 4.
        return count > 0 ? count -1 : count;
    }
}
