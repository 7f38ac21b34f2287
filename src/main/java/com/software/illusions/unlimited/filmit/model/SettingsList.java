/*
 * Abstract list of settings items kept sorted by a subclass comparator. Adding an item that is
 * already present moves it instead of duplicating it, and every change re-sorts the whole list.
 * Transient fields are skipped when the list is serialized.
 */
package com.software.illusions.unlimited.filmit.model;

import com.software.illusions.unlimited.filmit.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public abstract class SettingsList<T> {
    private List<T> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set during field initialization, before the subclass constructor body, so getComparator()
     * must not rely on subclass state.
     */
    protected transient Comparator<T> comparator = getComparator();

    @Getter
    @Setter
    private transient T editingItem;

    @Getter
    private transient volatile boolean loading;

    public SettingsList(boolean loading) {
        this.loading = loading;
    }

    /**
     * Wraps whatever list items now holds in a synchronized list, for use after items is replaced
     * outside the constructors, for example by deserialization.
     */
    public void onLoaded() {
        items = Collections.synchronizedList(items);
    }

    public abstract Comparator<T> getComparator();

    public void add(T item) {
        if (items.contains(item)) {
            items.remove(item);
        }

        items.add(item);

        sort();
    }

    /**
     * Because Collections.sort is stable, pos only affects the final order among items the
     * comparator ranks equal.
     */
    public void add(T item, int pos) {
        if (items.contains(item)) {
            items.remove(item);
        }

        items.add(pos, item);

        sort();
    }

    public void remove(T item) {
        items.remove(item);

        sort();
    }

    public void sort() {
        Collections.sort(items, comparator);
    }

    public void print(){
        DebugUtils.log(this, items.toString());
        DebugUtils.log(this, "=============");
    }

    /**
     * Returns the live synchronized list, so callers that iterate over it must synchronize on it.
     */
    public List<T> getItems() {
        return items;
    }
}
