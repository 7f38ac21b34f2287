/*
 * Empty class marked deprecated, with no fields or methods.
 */
package com.software.illusions.unlimited.filmit.fragment;

@Deprecated
public class OldStreamingFragment {}
