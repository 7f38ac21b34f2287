/*
 * Wraps a list of Twitch users; the constructor starts the list empty rather than null.
 */
package com.software.illusions.unlimited.filmit.api.twitch.model;

import java.util.ArrayList;
import java.util.List;

public class TwData {

    public final ArrayList<TwUser> data;

    public TwData() {
        this.data = new ArrayList<>();
    }

    public List<TwUser> getData() {
        return data;
    }
}
