/*
 * Binds the external-credit form to AddExternalCreditsViewModel in both directions. The
 * constructor looks up the views and attaches text watchers that push typed name and issuer text
 * into the view model's LiveData. Once both a lifecycle owner and a view model are set, observe
 * subscribes to four LiveData fields, and each change requests a rebind. executeBindings then
 * copies the values into the four text views, and setText skips equal text so the watchers'
 * write-back does not loop.
 */
package databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import miraro.pelviria.R;

import viewmodel.AddExternalCreditsViewModel;

/**
 * The binding of layout/activity_add_external_credits_certificates, written as the data binding
 * compiler generates it: the name and issuer fields are two-way bound to the view model, the type
 * and expiry fields show its values; the views follow its live data while the owner is alive.
 */
public class ActivityAddExternalCreditsCertificatesBinding extends ViewDataBinding {
    public final EditText fileNameField;
    public final EditText issuerField;
    public final TextView creditTypeField;
    public final TextView expiryField;
    public final TextView fileStatusText;
    public final Button uploadButton;
    public final Button removeFileButton;
    public final Button cancelUploadButton;
    public final Button saveButton;
    protected AddExternalCreditsViewModel mViewModel;
    private LifecycleOwner owner;

    public ActivityAddExternalCreditsCertificatesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 4);
        this.fileNameField = (EditText) root.findViewById(R.id.fileNameField);
        this.issuerField = (EditText) root.findViewById(R.id.issuerField);
        this.creditTypeField = (TextView) root.findViewById(R.id.creditTypeField);
        this.expiryField = (TextView) root.findViewById(R.id.expiryField);
        this.fileStatusText = (TextView) root.findViewById(R.id.fileStatusText);
        this.uploadButton = (Button) root.findViewById(R.id.uploadButton);
        this.removeFileButton = (Button) root.findViewById(R.id.removeFileButton);
        this.cancelUploadButton = (Button) root.findViewById(R.id.cancelUploadButton);
        this.saveButton = (Button) root.findViewById(R.id.saveButton);
        // The lambdas look up mViewModel only when text changes, so these watchers can be attached
        // before setViewModel is called. Until then the null check in afterTextChanged makes them
        // do nothing.
        fileNameField.addTextChangedListener(inverse(() -> mViewModel.getFileName()));
        issuerField.addTextChangedListener(inverse(() -> mViewModel.getIssuer()));
    }

    private interface Field {
        MutableLiveData<String> get();
    }

    /** Writes what the user types back into the view model's field. */
    private TextWatcher inverse(Field field) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Breaks the cycle in which executeBindings sets the text, afterTextChanged fires,
                // and the same value is posted back. For example, a rebind writing "Cert" finds
                // the LiveData already holding "Cert", so no setValue is made.
                if (mViewModel != null && !s.toString().equals(field.get().getValue())) {
                    field.get().setValue(s.toString());
                }
            }
        };
    }

    /**
     * setLifecycleOwner and setViewModel may be called in either order, since both run observe and
     * it acts only once both are set.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner owner) {
        this.owner = owner;
        observe();
    }

    public void setViewModel(AddExternalCreditsViewModel viewModel) {
        this.mViewModel = viewModel;
        observe();
        requestRebind();
    }

    /**
     * Each observer is tied to owner, so LiveData stops delivering to it when that owner's
     * lifecycle is destroyed.
     */
    private void observe() {
        if (owner != null && mViewModel != null) {
            mViewModel.getFileName().observe(owner, value -> requestRebind());
            mViewModel.getIssuer().observe(owner, value -> requestRebind());
            mViewModel.getType().observe(owner, value -> requestRebind());
            mViewModel.getExpiryDate().observe(owner, value -> requestRebind());
        }
    }

    /**
     * A null value counts as "", so a null field over an empty view makes no call. Skipping equal
     * text also avoids firing the text watchers and resetting the EditText cursor.
     */
    private static void setText(TextView view, String text) {
        if (!view.getText().toString().equals(text == null ? "" : text)) {
            view.setText(text);
        }
    }

    @Override
    protected void executeBindings() {
        // Without a view model the views keep whatever text they already show.
        if (mViewModel == null) {
            return;
        }
        setText(fileNameField, mViewModel.getFileName().getValue());
        setText(issuerField, mViewModel.getIssuer().getValue());
        setText(creditTypeField, mViewModel.getType().getValue());
        setText(expiryField, mViewModel.getExpiryDate().getValue());
    }
}
