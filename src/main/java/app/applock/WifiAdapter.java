/*
 * Renders WifiNetwork entries as rows showing an icon, the unquoted network name, a
 * trust/connection description and an Add or Delete button. All buttons share one click listener
 * supplied by the caller. Each button's tag holds its row's current position, so the listener can
 * tell which network was tapped. Row views are built once and then rebound on each getView call.
 */
package app.applock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.chilisecurity.security.R;

import java.util.List;

class WifiAdapter extends BaseAdapter {

    /**
     * Plain data for one row. connected defaults to false and is set only through the
     * five-argument constructor; getView reads name, trusted and connected.
     */
    static class WifiNetwork {
        String name;
        String bssid;
        long lastSeen;
        boolean trusted;
        boolean connected = false;

        WifiNetwork(String name, String bssid, long lastSeen, boolean trusted) {
            this.name = name;
            this.bssid = bssid;
            this.lastSeen = lastSeen;
            this.trusted = trusted;
        }

        WifiNetwork(String name, String bssid, long lastSeen, boolean trusted, boolean connected) {
            this(name, bssid, lastSeen, trusted);
            this.connected = connected;
        }
    }

    private Context context;
    private View.OnClickListener clickListener;
    private List<WifiNetwork> networks;

    /**
     * The list is held by reference, not copied.
     */
    WifiAdapter(Context context, List<WifiNetwork> networks, View.OnClickListener clickListener) {
        this.networks = networks;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WifiViewHolder holder;
        final WifiNetwork item = networks.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new WifiViewHolder();
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.applock_wifi_item, parent, false);

                holder.nameView = convertView.findViewById(R.id.wifiNetworkName);
                holder.stateView = convertView.findViewById(R.id.wifiNetworkState);
                holder.separator = convertView.findViewById(R.id.horizontalSeparator);
                holder.actionButton = convertView.findViewById(R.id.actionButton);
                // The listener is attached only when the row view is created, because recycled
                // rows keep it.
                holder.actionButton.setOnClickListener(clickListener);
                holder.actionButton.setTag(position);
                holder.iconView = convertView.findViewById(R.id.wifiIcon);

                convertView.setTag(holder);

            } else {
                return null;
            }
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }

        String ssid = item.name;

        // strip the surrounding quotes from the SSID
        if (!TextUtils.isEmpty(ssid)) {
            // Removes one pair of double quotes only when they wrap the whole string: a name of
            // "Home" in quotes becomes Home, while Home or Ho"me stay unchanged. Empty or null
            // names skip the regex.
            ssid = ssid.replaceAll("^\"(.*)\"$", "$1");
        }
        // The separator is hidden only under the last row; with 3 networks, position 2 hides it
        // and positions 0 and 1 show it.
        holder.separator.setVisibility(position == networks.size() - 1 ? View.GONE : View.VISIBLE);
        holder.nameView.setText(ssid);
        // Set again on every bind because a recycled button still carries the position of the row
        // it last showed. Without this, the tag set at creation would send clicks to the wrong
        // network.
        holder.actionButton.setTag(position);
        String description;
        // Trusted and connected gives current_wifi_trusted, trusted alone gives trusted, and any
        // untrusted network gives not_set_trusted whatever its connected flag.
        if (item.trusted) {
            if (item.connected) {
                description = context.getString(R.string.current_wifi_trusted);
            } else {
                description = context.getString(R.string.trusted);
            }
        } else {
            description = context.getString(R.string.not_set_trusted);
        }
        holder.stateView.setText(description);
        holder.actionButton.setText(item.trusted ? context.getString(R.string.delete) : context.getString(R.string.add));
        // Trusted rows get a Delete button in obsidian50; untrusted rows get Add in accent_color.
        holder.actionButton.setTextColor(item.trusted ? ContextCompat.getColor(context, R.color.obsidian50) : ContextCompat.getColor(context, R.color.accent_color));

        holder.iconView.setImageDrawable(item.trusted ? ContextCompat.getDrawable(context, R.drawable.wifion) : ContextCompat.getDrawable(context, R.drawable.wifioff));
        // Only trusted rows are tinted pastel_green; untrusted rows show wifioff with its own
        // colors.
        if (item.trusted) {
            Drawable wrappedDrawable = DrawableCompat.wrap(holder.iconView.getDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.pastel_green));
            DrawableCompat.unwrap(wrappedDrawable);
        }
        return convertView;
    }

    private class WifiViewHolder {
        TextView nameView;
        TextView stateView;
        ImageView iconView;
        Button actionButton;
        View separator;
    }
}
