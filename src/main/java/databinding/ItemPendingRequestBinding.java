/*
 * Binds one pending credit request row to a PendingCreditRequest. The constructor looks up
 * thirteen views, and setRequest stores the request and schedules a rebind. executeBindings writes
 * only the user name, the title and the visibility of the file button versus noFileText. This
 * binding does not touch the comment, accept, decline and revoke views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import miraro.pelviria.R;

import requests.PendingCreditRequest;

/**
 * The binding of layout/item_pending_request, written as the data binding compiler generates it:
 * the row shows the request's member and title, and its file button, or noFileText when it has
 * no file.
 */
public class ItemPendingRequestBinding extends ViewDataBinding {
    public final TextView userNameText;
    public final TextView titleText;
    public final TextView commentContentText;
    public final LinearLayout actionsLayout;
    public final View acceptButton;
    public final TextView acceptText;
    public final View declineButton;
    public final TextView declineText;
    public final View commentButton;
    public final TextView commentText;
    public final Button revokeButton;
    public final View viewFileButton;
    public final TextView noFileText;
    protected PendingCreditRequest mRequest;

    public ItemPendingRequestBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.userNameText = (TextView) root.findViewById(R.id.userNameText);
        this.titleText = (TextView) root.findViewById(R.id.titleText);
        this.commentContentText = (TextView) root.findViewById(R.id.commentContentText);
        this.actionsLayout = (LinearLayout) root.findViewById(R.id.actionsLayout);
        this.acceptButton = root.findViewById(R.id.acceptButton);
        this.acceptText = (TextView) root.findViewById(R.id.acceptText);
        this.declineButton = root.findViewById(R.id.declineButton);
        this.declineText = (TextView) root.findViewById(R.id.declineText);
        this.commentButton = root.findViewById(R.id.commentButton);
        this.commentText = (TextView) root.findViewById(R.id.commentText);
        this.revokeButton = (Button) root.findViewById(R.id.revokeButton);
        this.viewFileButton = root.findViewById(R.id.viewFileButton);
        this.noFileText = (TextView) root.findViewById(R.id.noFileText);
    }

    /**
     * DataBindingUtil inflates the layout and creates this binding for it; attachToRoot behaves as
     * it does in LayoutInflater.
     */
    public static ItemPendingRequestBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_pending_request, root, attachToRoot);
    }

    public void setRequest(PendingCreditRequest request) {
        this.mRequest = request;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // getFileUrl must not return null here, since isEmpty is called on it. A request with
        // fileUrl "" gives hasFile false, which hides viewFileButton and shows noFileText; a null
        // request gives the same result.
        boolean hasFile = mRequest != null && !mRequest.getFileUrl().isEmpty();
        // With no request both texts are set to null, which TextView shows as empty, so a reused
        // row keeps no stale name or title.
        userNameText.setText(mRequest != null ? mRequest.getUserName() : null);
        titleText.setText(mRequest != null ? mRequest.getTitle() : null);
        viewFileButton.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        noFileText.setVisibility(hasFile ? View.GONE : View.VISIBLE);
    }
}
