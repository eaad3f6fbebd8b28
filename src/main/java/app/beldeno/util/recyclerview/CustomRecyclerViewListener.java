/*
 * Callback contract that reports a clicked item position and the position at which the list bottom
 * was reached.
 */
package app.beldeno.util.recyclerview;

public interface CustomRecyclerViewListener {

    void onRecyclerViewItemClick(int position);

    void onBottomReached(int position);
}
