/*
 * Single-method callback that receives the position of a clicked list item.
 */
package app.beldeno.util.recyclerview;

public interface RecyclerViewRemoverItemClick {

    void onRecyclerViewRemoverItemClick(int position);
}
