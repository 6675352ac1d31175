/*
 * Supplies the main menu grid, turning each MainMenuItem into an upper-cased title and an image
 * button. A click on the button starts the item's intent with startActivityForResult, using the
 * item id as the request code, so the hosting activity can tell in onActivityResult which entry
 * returned. The MAIN_TRANC entry is refused with a toast when the cached card has no uid. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package fr.sysato.kiwhipass.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.MainMenuItem;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.util.List;
import java.util.Locale;

public class MainAdapter extends BaseAdapter {

    private final List<MainMenuItem> mListMenuItems;
    private Activity activity;
    private Typeface tfCenturyGothicBold;

    public MainAdapter(Activity activity, List<MainMenuItem> listMenuItems) {
        this.activity = activity;
        mListMenuItems = listMenuItems;
        // Loaded once per adapter rather than for every row.
        tfCenturyGothicBold = Typeface.createFromAsset(activity.getAssets(), "gothicb.ttf");
    }

    @Override
    public int getCount() {
        // The list must not be null, since it is dereferenced here without a check.
        return mListMenuItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return mListMenuItems != null ? mListMenuItems.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0; clicks go through the button listener, not through item ids.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated only when no recycled view is offered; the holder then avoids repeated
            // findViewById calls.
            convertView = inflater.inflate(R.layout.main_gridview, null);
            // Get the elements
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MainMenuItem menuItem = (MainMenuItem) getItem(pos);

        if (menuItem != null) {
            // Captured as final locals for the listener, which is replaced on each bind so a
            // recycled row launches its current item's intent.
            final Intent intent = menuItem.getIntent();
            final Context context = parent.getContext();
            final int id = menuItem.getId();

            // A fixed locale gives the same upper-casing whatever the device language.
            holder.tvTitle.setText(menuItem.getTitle().toUpperCase(Locale.FRANCE));
            holder.tvTitle.setTypeface(tfCenturyGothicBold);

            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (intent != null && context != null) {
                        // A card without uid can't be opened from the menu item 6550
                        if (CardCacheManager.getInstance().getCard(context) != null
                                && id == ReturnCodes.MAIN_TRANC
                                && CardCacheManager.getInstance().getCard(context).getUid() == null) {
                            // Example: a cached card with a null uid plus the MAIN_TRANC entry
                            // gives this toast and no launch; with no cached card at all, the
                            // activity is started.
                            Toast.makeText(
                                    context,
                                    R.string.noActiveCardError,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The item id doubles as the request code.
                            activity.startActivityForResult(intent, id);
                        }
                    }
                }
            });
            holder.imageButton.setImageResource(menuItem.getIcon());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        ImageButton imageButton;
    }
}
