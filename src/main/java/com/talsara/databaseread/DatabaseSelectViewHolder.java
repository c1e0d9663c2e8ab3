/*
 * Caches one list row's checkbox and two text views, which row clicks read back from the view's
 * tag.
 */
package com.talsara.databaseread;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 数据库选择列表
 * 
 */
public class DatabaseSelectViewHolder {
    public CheckBox choose_cb;
    public TextView title_tv;
    public TextView info_tv;
}
