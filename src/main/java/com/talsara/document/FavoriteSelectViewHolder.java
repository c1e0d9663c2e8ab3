/*
 * Holds one row's title text, extra-info text and selection checkbox views.
 */
package com.talsara.document;

import android.widget.CheckBox;
import android.widget.TextView;

public class FavoriteSelectViewHolder
{
    public TextView title_tv;
    public TextView addinfo_tv;
    public CheckBox choose_cb;
}
