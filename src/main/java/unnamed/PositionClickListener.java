package unnamed;

import android.view.View;

import com.software.illusions.unlimited.filmit.fragment.PopupMenuFragment;
import com.software.illusions.unlimited.filmit.fragment.PopupValueAdapter;

/**
 * Click on an adapter row bound at position. Code 1: a popup menu row; the listener gets the
 * position and its value, then the popup closes.
 */
public final class PositionClickListener implements View.OnClickListener {

    public final PopupValueAdapter adapter;
    public final int position;
    public final int code;

    public PositionClickListener(PopupValueAdapter adapter, int position, int code) {
        this.adapter = adapter;
        this.position = position;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 1:
                PopupMenuFragment fragment = adapter.fragment;
                if (fragment.listener != null) {
                    fragment.listener.onPopupMenuItemSelected(position, (String) adapter.values.get(position));
                }
                fragment.finish();
                break;
        }
    }
}
