/*
 * Presents product groups as an expandable list. Top rows come from the given list and child rows
 * from each group's GetChildGroups. Every count, item and id lookup indexes into those lists by
 * position, and views are reused per level. Child rows also read the static
 * ProductActivity.selectedGroupId, so a new selection shows only once the list redraws.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * Main groups with their child groups as a two-level tree. Group and child ids are the record
 * ids, so click listeners receive them directly; the added "all products" entry has id -1 and no
 * children. The child last picked on the product screen (ProductActivity.selectedGroupId) is
 * shown in bold.
 */
public class ProductGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ProductGroup> groups;

    public ProductGroupAdapter(Context context, List<ProductGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Used by both the count and the child lookup. The group may return null, which
     * getChildrenCount treats as having no children.
     */
    private List<ProductGroup> getChildren(int groupPosition) {
        return groups.get(groupPosition).GetChildGroups();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ProductGroup> children = getChildren(groupPosition);
        // A null child list counts as zero, so such a group expands to no rows.
        return children == null ? 0 : children.size();
    }

    @Override
    public ProductGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ProductGroup getChild(int groupPosition, int childPosition) {
        // Assumes the position is below getChildrenCount for this group, so the child list is not
        // null here.
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Promises that an id keeps naming the same group across notifyDataSetChanged. The list
        // view relies on this to keep expanded groups expanded after a data change.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group and child rows use separate layouts, and the list view recycles each level into
        // its own kind of row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_product_group_item, parent, false);
        }
        TextView nameTextView = (TextView) convertView.findViewById(R.id.product_group_name_textView);
        nameTextView.setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_product_group_child_item, parent, false);
        }
        ProductGroup child = getChild(groupPosition, childPosition);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.product_group_child_name_textView);
        nameTextView.setText(child.getName());
        // getId can be null, so it is checked first; a child without an id is never shown as
        // selected.
        boolean selected = child.getId() != null && child.getId() == ProductActivity.selectedGroupId;
        // Both branches set the typeface, so a reused row that was bold is reset to normal.
        nameTextView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }

    /**
     * True, otherwise the list view does not report child clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
