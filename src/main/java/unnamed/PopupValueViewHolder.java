package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One popup menu row; valueText is set by the adapter right after creation.
 */
public final class PopupValueViewHolder extends RecyclerView.ViewHolder {

    public TextView valueText;

    public PopupValueViewHolder(View itemView) {
        super(itemView);
    }
}
