/*
 * Caches an option row's text and delete-image views for OptionsAdapter.
 */
package com.brarorio.ast.hwsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView textView;
    ImageView imageView;
}
