// Stand-in for the maker's UI framework class com.lannolor.agave.ui.GraphicFont: a bitmap font handle.
package com.lannolor.agave.ui;

/** The bitmap font handed around beside each Font; nothing is drawn with it (text uses the Font). */
public class GraphicFont
{
}
