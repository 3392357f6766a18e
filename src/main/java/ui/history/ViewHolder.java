/*
 * Caches a row's TextView; ItemAdapter stores it in the row's tag to skip repeated lookups.
 */
package ui.history;

import android.widget.TextView;

/**
 * リストビュー用のViewHolder
 */
public class ViewHolder {
    public TextView text;
}
