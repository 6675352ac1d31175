/*
 * Subclasses ArrayAdapter without overriding anything, so it behaves exactly like ArrayAdapter.
 * Each constructor forwards its arguments unchanged to the matching ArrayAdapter constructor.
 */
package fr.sysato.kiwhipass.android.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * This class can be used as a parent class to override the ArrayAdapter and customize our layout.
 */
public class ReasonAdapter extends ArrayAdapter {

    /**
     * Here the single id is the row layout, whose root must itself be a TextView.
     */
    public ReasonAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public ReasonAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ReasonAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
    }

    public ReasonAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * resource is the row layout and textViewResourceId the TextView inside it that receives each
     * item's text.
     */
    public ReasonAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
