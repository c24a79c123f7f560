/*
 * Feeds a list of DrawerItem rows into a RecyclerView, inflating drawer_row for each row and
 * showing the item's icon and label in one TextView. A row tap sends the row's adapter position to
 * the NavigationDrawerListener set through setCallbacks, or is ignored when none is set.
 * setSelectedPosition only asks the list to rebind the old and new rows.
 */
package navigationDrawer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pk.meltatec.finja.R;
import pk.meltatec.shbcareers.model.DrawerItem;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

	private NavigationDrawerListener callbacks;
	private int selectedPosition;
	private int initialSelection = -1;
	private List<DrawerItem> drawerItems;

	public DrawerAdapter(List<DrawerItem> drawerItems) {
		this.drawerItems = drawerItems;
	}

	public void setCallbacks(NavigationDrawerListener callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
		final DrawerViewHolder holder = new DrawerViewHolder(itemView);
		// The listener is attached once per holder and reads getAdapterPosition at click time, so
		// a recycled holder reports the row it shows now.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbacks != null)
					callbacks.onNavigationDrawerItemSelected(holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(DrawerViewHolder holder, int position) {
		// The else branch matters because a recycled view may still be GONE from a selected item
		// it showed earlier.
		if (drawerItems.get(position).selected)
			holder.titleText.setVisibility(View.GONE);
		else
			holder.titleText.setVisibility(View.VISIBLE);

		holder.titleText.setCompoundDrawablesWithIntrinsicBounds(
				drawerItems.get(position).getIcon(), null, null, null);
		holder.titleText.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		holder.titleText.setText(drawerItems.get(position).getLabel());
		holder.itemView.setBackgroundColor(Color.TRANSPARENT);

	}

	public void setSelectedPosition(int position) {
		// Both rows are notified so each is rebound; on the first call the old value is the
		// default 0.
		int prevSelectedPosition = selectedPosition;

		selectedPosition = position;

		notifyItemChanged(prevSelectedPosition);
		notifyItemChanged(position);
	}

	@Override
	public int getItemCount() {
		return drawerItems != null ? drawerItems.size() : 0;
	}

	public static class DrawerViewHolder extends RecyclerView.ViewHolder {

		public TextView titleText;

		public DrawerViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.item_name);
		}
	}

}
