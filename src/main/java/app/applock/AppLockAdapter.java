/*
 * Backs a ListView with AppListItem rows in two layouts. HEADER items inflate list_header and show
 * fixed texts; every other item inflates applock_list_item and binds its AppEntry's label, status
 * text, hidden-flag marker, checkbox and icon. getItemViewType returns the enum ordinal, so the
 * ListView only recycles a row into a view of the same layout. As a result, the ViewHolder stored
 * as a view's tag always has the fields that the matching branch reads.
 */
package app.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.biometric.AppEntry;
import app.icons.AppIcons;

import com.chilisecurity.security.R;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.List;

public class AppLockAdapter extends BaseAdapter {

    private List<AppListItem> items;
    private LayoutInflater inflater;
    private Context context;

    AppLockAdapter(Context context, List<AppListItem> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Returns 1 for HEADER and 0 for anything else, the ordinals of HEADER and APP_ITEM. Both stay
     * below getViewTypeCount, as the list view requires.
     */
    @Override
    public int getItemViewType(int position) {
        AppListItem item = (AppListItem)getItem(position);
        if (AppListItem.ItemType.HEADER == item.getType()) {
            return AppListItem.ItemType.HEADER.ordinal();
        }

        return AppListItem.ItemType.APP_ITEM.ordinal();
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, so adding an ItemType
     * that gets its own layout means raising it.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        AppEntry app = ((AppListItem)getItem(position)).getApp();
        if (getItemViewType(position) == AppListItem.ItemType.HEADER.ordinal()) {
            holder = null;

            // A null convertView means no recycled row is available, so the layout is inflated and
            // its subviews are cached in a ViewHolder tag. Otherwise the cached holder is reused
            // and findViewById is skipped.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_header, parent, false);
                holder.headerText = convertView.findViewById(R.id.tvHeaderText);
                holder.installedHeader = convertView.findViewById(R.id.installed);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.headerText.setText(R.string.applock_header_installed);
            holder.installedHeader.setText(R.string.applock_installed_header_desc);
        } else {
            holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.applock_list_item, parent, false);

                holder.icon = convertView.findViewById(R.id.icon);

                holder.name = convertView.findViewById(R.id.name);
                holder.status = convertView.findViewById(R.id.appStatus);
                holder.lockedCheck = convertView.findViewById(R.id.locked);
                holder.infection = convertView.findViewById(R.id.appInfection);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(app.label);

            // An enabled entry shows app_locked; a not-enabled but locked entry shows
            // app_suggested; if neither holds, the id stays 0 and the label is hidden. For
            // example, enabled=false with locked=true gives app_suggested.
            int statusStringId = 0;

            if (app.enabled) {
                statusStringId = R.string.app_locked;
            } else if (app.locked) {
                statusStringId = R.string.app_suggested;
            }

            // Visibility is set in both directions because a recycled row may still show the
            // status of the app it held before.
            if (statusStringId != 0) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(statusStringId);
            } else {
                holder.status.setVisibility(View.GONE);
            }

            // The marker is visible only when app.hidden is true.
            holder.infection.setVisibility(app.hidden ? View.VISIBLE : View.GONE);

            holder.lockedCheck.setChecked(app.enabled);

            // The icon is looked up by package name and placed into the holder's ImageView.
            AppIcons.loadAppIcon(context, app.packageName, holder.icon);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder {
        ImageView icon;
        TextView name;
        TextView status;
        MaterialCheckBox lockedCheck;
        TextView headerText;
        TextView installedHeader;
        TextView infection;
    }

}
