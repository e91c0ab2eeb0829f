package com.torberio.pocketGulliver;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the routes of a RoutesList by name, for the route spinner.
 */
public class RouteAdapter extends BaseAdapter {
	RoutesList routes;

	public RouteAdapter(RoutesList routes) {
		this.routes = routes;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((Route) getItem(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false));
		view.setText(getItem(position).toString());
		return view;
	}

	public Route getRoute(String name) {
		return routes.findRoute(name);
	}

	/**
	 * Renames the route with the given database id, in the list only.
	 */
	public void setRouteTitle(int id, String title) {
		for (Object r : routes)
			if (((Route) r).getId() == id)
				((Route) r).setName(title);
		notifyDataSetChanged();
	}

	/**
	 * @return the position of the route with that name, -1 if none.
	 */
	public int indexOf(String title) {
		return routes.indexOf(routes.findRoute(title));
	}

	/**
	 * Deletes the route at that position from the database and the list.
	 */
	public Route removeRoute(int index) {
		return routes.removeRoute(index);
	}
}
