/*
 * Shows a settings list in a RecyclerView with five row kinds. Each SettingsItem's viewType picks
 * a holder in onCreateViewHolder, and onBindViewHolder calls that holder's bind, which casts the
 * item to the matching subclass, stores it through BaseRowHolder.bind and hands it to the row's
 * data binding. setItems swaps in a new list and redraws every row.
 */
package app.settings;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.settings.SettingsHeaderItem;
import core.schoox.settings.SettingsIconItem;
import core.schoox.settings.SettingsImageItem;
import core.schoox.settings.SettingsItem;
import core.schoox.settings.SettingsSwitchItem;
import core.schoox.settings.SettingsTextItem;
import core.pelviria.utils.AppUtils;

import databinding.SettingsHeaderRowBinding;
import databinding.SettingsIconRowBinding;
import databinding.SettingsImageRowBinding;
import databinding.SettingsSwitchRowBinding;
import databinding.SettingsTextRowBinding;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.BaseRowHolder> {
    /**
     * The item count is 0 until setItems is called; setItems stores the caller's list object, not
     * a copy.
     */
    private List<SettingsItem> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // viewType must be 1 to 5 and must agree with the item's class, since each holder casts
        // the item to one SettingsItem subclass.
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(BaseRowHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public BaseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 1 header, 2 image, 3 text, 4 switch, 5 icon; any other type falls through to return
        // null.
        switch (viewType) {
            case 1:
                return new HeaderRowHolder(SettingsHeaderRowBinding.inflate(inflater, parent, false));
            case 2:
                return new ImageRowHolder(SettingsImageRowBinding.inflate(inflater, parent, false));
            case 3:
                return new TextRowHolder(SettingsTextRowBinding.inflate(inflater, parent, false));
            case 4:
                return new SwitchRowHolder(SettingsSwitchRowBinding.inflate(inflater, parent, false));
            case 5:
                return new IconRowHolder(SettingsIconRowBinding.inflate(inflater, parent, false));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<SettingsItem> items) {
        this.items = items;
        // Rebinds every visible row, as no finer change information is computed.
        notifyDataSetChanged();
    }

    class TextRowHolder extends BaseRowHolder {
        TextRowHolder(SettingsTextRowBinding binding) {
            super(binding);
        }

        /**
         * The cast throws ClassCastException if an item that is not a SettingsTextItem carries
         * view type 3.
         */
        @Override
        public void bind(SettingsItem item) {
            bindText((SettingsTextItem) item);
        }

        public void bindText(SettingsTextItem item) {
            super.bind(item);
            ((SettingsTextRowBinding) binding).setItem(item);
        }
    }

    class IconRowHolder extends BaseRowHolder {
        IconRowHolder(SettingsIconRowBinding binding) {
            super(binding);
        }

        @Override
        public void bind(SettingsItem item) {
            bindIcon((SettingsIconItem) item);
        }

        public void bindIcon(SettingsIconItem item) {
            // Puts a tinted arrow drawable at the end side of the label (the right in
            // left-to-right layouts) before the item is bound.
            super.bind(item);
            ((SettingsIconRowBinding) binding).label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppUtils.tintedDrawable(itemView.getContext(), R.drawable.rowArrow, Color.parseColor("#6d7276")), null);
            ((SettingsIconRowBinding) binding).setItem(item);
        }
    }

    class ImageRowHolder extends BaseRowHolder {
        ImageRowHolder(SettingsImageRowBinding binding) {
            super(binding);
        }

        @Override
        public void bind(SettingsItem item) {
            bindImage((SettingsImageItem) item);
        }

        public void bindImage(SettingsImageItem item) {
            // The image view gets the rowImage drawable in the same fixed tint on every bind; the
            // item is handed to the binding afterwards.
            super.bind(item);
            ((SettingsImageRowBinding) binding).image.setImageDrawable(AppUtils.tintedDrawable(itemView.getContext(), R.drawable.rowImage, Color.parseColor("#6d7276")));
            ((SettingsImageRowBinding) binding).setItem(item);
        }
    }

    class HeaderRowHolder extends BaseRowHolder {
        HeaderRowHolder(SettingsHeaderRowBinding binding) {
            super(binding);
        }

        @Override
        public void bind(SettingsItem item) {
            bindHeader((SettingsHeaderItem) item);
        }

        public void bindHeader(SettingsHeaderItem item) {
            super.bind(item);
            ((SettingsHeaderRowBinding) binding).setItem(item);
        }
    }

    class SwitchRowHolder extends BaseRowHolder {
        SwitchRowHolder(SettingsSwitchRowBinding binding) {
            super(binding);
        }

        @Override
        public void bind(SettingsItem item) {
            bindSwitch((SettingsSwitchItem) item);
        }

        public void bindSwitch(SettingsSwitchItem item) {
            super.bind(item);
            ((SettingsSwitchRowBinding) binding).setItem(item);
        }
    }


    /**
     * Keeps the binding as ViewDataBinding; each subclass casts it back to the concrete binding
     * type its own constructor received, so that cast always matches.
     */
    abstract class BaseRowHolder extends RecyclerView.ViewHolder {
        SettingsItem item;
        ViewDataBinding binding;

        BaseRowHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Subclasses call this first so item holds the row's current value before the binding is
         * updated.
         */
        public void bind(SettingsItem item) {
            this.item = item;
        }
    }

}
