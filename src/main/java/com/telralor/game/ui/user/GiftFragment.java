/*
 * Shows a list that always holds ten rows, each a fresh, unfilled inflation of the gift item
 * layout. The view is built by overriding onCreateView, so createView returns null.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.zhaodd.R;

public class GiftFragment extends FragmentRoot {

    private String giftName;
    private String giftDesc;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, null);
        bindList(view);
        return view;
    }

    private void bindList(View view) {
        ListView listview = (ListView) view.findViewById(R.id.listview_deta);
        listview.setAdapter(new GiftAdapter());
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A fixed count, since the adapter has no backing data.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so positions 0 to
            // 9 all look the same.
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.gift_listview, null);

            return convertView;
        }
    }


}
