/*
 * Snippet model whose only member is a title setter.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtSnippet {

    public void setTitle(String title) {
    }
}
