/*
 * Maps a layout id to the data binding class for a single inflated root view. This lets the data
 * binding library create bindings for the settings rows, the vignette items, pending requests, the
 * external credits screen, the task list and the admin menu and its rows. Only single-view layouts
 * are mapped here; the lookup for several views returns no binding.
 */
package core.schoox;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.AdminMenuFragmentBinding;
import bindings.HeaderItemBinding;
import bindings.MenuItemBinding;

import databinding.ItemVignetteAnswerBinding;
import databinding.ItemVignetteHeaderBinding;
import databinding.ItemVignetteQuestionBinding;
import databinding.ActivityAddExternalCreditsCertificatesBinding;
import databinding.ItemPendingRequestBinding;
import databinding.TaskListBinding;
import databinding.SettingsHeaderRowBinding;
import databinding.SettingsIconRowBinding;
import databinding.SettingsImageRowBinding;
import databinding.SettingsSwitchRowBinding;
import databinding.SettingsTextRowBinding;

import miraro.pelviria.R;

/**
 * The mapper of the layouts with data binding, written as the data binding compiler generates
 * it: each layout id gets its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Each case builds a new binding over the given view, using the caller's component. A new
        // layout with data binding needs its own case here, or it gets no binding from this
        // mapper.
        switch (layoutId) {
            case R.layout.settings_header_row:
                return new SettingsHeaderRowBinding(bindingComponent, view);
            case R.layout.settings_image_row:
                return new SettingsImageRowBinding(bindingComponent, view);
            case R.layout.settings_text_row:
                return new SettingsTextRowBinding(bindingComponent, view);
            case R.layout.settings_switch_row:
                return new SettingsSwitchRowBinding(bindingComponent, view);
            case R.layout.settings_icon_row:
                return new SettingsIconRowBinding(bindingComponent, view);
            case R.layout.item_vignette_header:
                return new ItemVignetteHeaderBinding(bindingComponent, view);
            case R.layout.item_vignette_question:
                return new ItemVignetteQuestionBinding(bindingComponent, view);
            case R.layout.item_vignette_answer:
                return new ItemVignetteAnswerBinding(bindingComponent, view);
            case R.layout.item_pending_request:
                return new ItemPendingRequestBinding(bindingComponent, view);
            case R.layout.activity_add_external_credits_certificates:
                return new ActivityAddExternalCreditsCertificatesBinding(bindingComponent, view);
            case R.layout.taskList:
                return new TaskListBinding(bindingComponent, view);
            case R.layout.ADMIN_MENU:
                return new AdminMenuFragmentBinding(bindingComponent, view);
            case R.layout.header_item:
                return new HeaderItemBinding(bindingComponent, view);
            case R.layout.menu_item:
                return new MenuItemBinding(bindingComponent, view);
        }
        // Any layout id not listed above yields null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A binding that spans several root views always gets null here, whatever the layout id.
        return null;
    }
}
