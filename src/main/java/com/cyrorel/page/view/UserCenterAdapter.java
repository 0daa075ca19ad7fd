/*
 * Adapts a list of AdapterData entries to user-center rows made of an icon, a label and an
 * optional second text. getView reuses a recycled row when one is given. It looks up the row's
 * three views by resource name and fills them from the entry at that position.
 */
package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

import java.util.List;

public class UserCenterAdapter extends BaseAdapter {

    private List<AdapterData> data;

    public UserCenterAdapter(List<AdapterData> data) {
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId("cyrorel_user_center_item"),
                    null, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(ResUtil.getViewId("cyrorel_user_center_item_image"));
        TextView textView = (TextView) convertView.findViewById(ResUtil.getViewId("cyrorel_user_center_item_text"));
        TextView textView2 = (TextView) convertView.findViewById(ResUtil.getViewId("cyrorel_user_center_item_text2"));
        // textId goes to setText as a string resource id, and imageId goes to setImageResource as
        // a drawable id.
        AdapterData adapterData = (AdapterData) getItem(position);
        imageView.setImageResource(adapterData.imageId);
        textView.setText(adapterData.textId);
        // Clearing to an empty string keeps a recycled row from still showing a previous entry's
        // second text.
        if (adapterData.text2 != null)
            textView2.setText(adapterData.text2);
        else
            textView2.setText("");
        return convertView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Row model. The constructor leaves text2 null, so callers assign it directly when they want a
     * second text.
     */
    public static class AdapterData {
        public int imageId;
        public int textId;
        public String text2;

        /**
         * @param imageId
         *            The icon at left.
         * @param textId
         *            Name of item.
         */
        public AdapterData(int imageId, int textId) {
            this.imageId = imageId;
            this.textId = textId;
        }
        
    }

}
