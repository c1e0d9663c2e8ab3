/*
 * Plain holder for the title and info text views and the checkbox of one journal row.
 */
package com.talsara.journal;

import android.widget.CheckBox;
import android.widget.TextView;

public class JournalSelectViewHolder {
	public TextView title_tv;
	public TextView info_tv;
	public CheckBox choose_cb;
}
