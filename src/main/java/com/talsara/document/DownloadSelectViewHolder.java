/*
 * Holds the checkbox and two text views of one download selection row.
 */
package com.talsara.document;

import android.widget.CheckBox;
import android.widget.TextView;

public class DownloadSelectViewHolder {
    public CheckBox select_cb;
    public TextView title_tv;
    public TextView addinfo_tv;
}
