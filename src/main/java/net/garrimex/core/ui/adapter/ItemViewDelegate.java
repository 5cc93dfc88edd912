package net.garrimex.core.ui.adapter;

import java.util.List;

/**
 * One kind of row of a list that holds several kinds.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    /**
     * Chooses which delegate draws a row, from the item and its position.
     */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);

    void onDataSourceUpdated(List<T> dataSource);
}
