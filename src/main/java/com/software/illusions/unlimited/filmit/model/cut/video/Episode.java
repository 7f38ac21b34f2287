/*
 * Groups a media URI with its Bookmark cut range and a Lut.
 */
package com.software.illusions.unlimited.filmit.model.cut.video;

import com.software.illusions.unlimited.filmit.model.Lut;

public class Episode {

    String uri;
    Bookmark bookmark;
    Lut lut;
}
