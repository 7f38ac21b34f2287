/*
 * Passes every finished text change to one of two list screens as a search query; code decides
 * which screen it goes to and how target is cast.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.software.illusions.unlimited.filmit.fragment.LibraryFragment;
import com.software.illusions.unlimited.filmit.fragment.OverlaysFragment;

/**
 * Filters a list by the typed query. Target 0 is the overlays screen, 1 the library.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final Object target;
    /**
     * Must match the target: 0 casts to OverlaysFragment, and any other value casts to
     * LibraryFragment.
     */
    public final int code;

    /**
     * This constructor always sets code 0.
     */
    public SearchTextWatcher(OverlaysFragment fragment) {
        this.target = fragment;
        this.code = 0;
    }

    public SearchTextWatcher(LibraryFragment fragment, int code) {
        this.target = fragment;
        this.code = code;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable is treated as an empty query.
        String query = s == null ? "" : s.toString();
        switch (code) {
            case 0: {
                OverlaysFragment fragment = (OverlaysFragment) target;
                // Overlays are filtered inside the session, and then the list is redrawn.
                fragment.getSession().getOverlays().search(query);
                fragment.notifyDataSetChanged();
                break;
            }
            default: {
                LibraryFragment fragment = (LibraryFragment) target;
                // The library keeps the query as its folder filter and rebuilds its list.
                fragment.adapter.folderFilter = query;
                fragment.refreshList();
                break;
            }
        }
    }
}
