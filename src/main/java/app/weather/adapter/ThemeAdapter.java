/*
 * Lists theme previews, one per entry of the given icon array, and lets the user pick one. Each
 * row shows the icon and the name at the same position in WeatherResources.themeNames, so that
 * array needs at least as many entries as the icons. Tapping a preview saves the row position
 * under "valid_theme_type" in PrefsStore, sets RESULT_OK and finishes the activity. The caller
 * thus learns a choice was made and can read the theme from the preference.
 */
package app.weather.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.weather.R;
import com.syvolor.weather.utils.PrefsStore;
import com.syvolor.weather.utils.WeatherResources;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Drawable ids. The array length sets the row count, and each index is also the theme number
     * that gets saved.
     */
    int[] themeIcons;

    public ThemeAdapter(Activity mActivity, int mThemeIcons[]) {
        super();
        activity = mActivity;
        themeIcons = mThemeIcons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View localView = inflater.inflate(R.layout.list_item_theme, parent, false);
                // Type 0 inflates the same layout but binds nothing, since getItemViewType returns
                // 1 for every position.
                viewHolder = new EmptyViewHolder(localView);
                break;
            case 1:
                View localView1 = inflater.inflate(R.layout.list_item_theme, parent, false);
                viewHolder = new ThemeViewHolder(localView1);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    EmptyViewHolder eholder = (EmptyViewHolder) holder;
                    break;
                case 1:
                    ThemeViewHolder vholder = (ThemeViewHolder) holder;

                    vholder.previewView.setBackgroundResource(themeIcons[position]);
                    vholder.nameText.setText(WeatherResources.themeNames[position]);
                    // The ad label stays hidden on every theme row.
                    vholder.adText.setVisibility(View.GONE);

                    vholder.previewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //finish activity and change the theme
                            PrefsStore.putInt(activity, "valid_theme_type", position);
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });

                    break;
            }

        } catch (Exception ex) {
            // An error, such as themeNames being shorter than the icons, is only printed and
            // leaves the row partly bound.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row per icon.
        return themeIcons.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the preview, name and ad label views.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView previewView;
        TextView nameText, adText;


        public ThemeViewHolder(View itemView) {
            super(itemView);

            previewView = (ImageView) itemView.findViewById(R.id.ivPreviewTheme);
            nameText = (TextView) itemView.findViewById(R.id.tvThememName);
            adText = (TextView) itemView.findViewById(R.id.tvAd);
        }

    }
}
