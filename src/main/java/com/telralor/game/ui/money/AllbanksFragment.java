/*
 * Lists the supported banks fetched from bank/get_bank_list and lets the user pick one for
 * AddBankcardFragment. Each view creation binds a new adapter over the shared banks list and then
 * starts the request, whose callback refills the list and refreshes the adapter. A row tap records
 * its index, passes that bank to the caller set through setCallerFragment, and goes back; the
 * caller then copies the bank into its form.
 */
package com.telralor.game.ui.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.bank.BankAccountInfo;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllbanksFragment extends FragmentRoot {

    /**
     * Set by setCallerFragment before this screen is shown; a row tap calls setSelectedBank on it.
     */
    AddBankcardFragment addBankFragment;

    private ListView bankListView;

    private BankAdapter bankAdapter;

    ArrayList<BankAccountInfo> banks = new ArrayList<BankAccountInfo>();

    /**
     * Index of the checked row. It starts at 0, so the first row shows as checked until another is
     * tapped.
     */
    public int selectedIndex;


    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle)
    {
        View view = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_allbanks, null);
        }
        // bindViews creates bankAdapter, which the request callback refreshes, so it must run
        // before loadBankList.
        this.bindViews(view);
        this.showSelectTitle();

        // Each view creation loads banks again; a returned list replaces the earlier one.
        this.loadBankList();

        return view;
    }

    public void loadBankList()
    {
        String url = String.format("%s/bank/get_bank_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.execute(new MallRequest.ResultCallback()
        {
            @Override
            public void onResult(Object caller, String url, JSONObject result, boolean bSuccess)
            {
                if (bSuccess) {
                    try {
                        // A missing items key throws before banks is cleared, which leaves the old
                        // list in place. If getJSONObject fails part way through, the rows parsed
                        // before it are kept. In both cases the adapter is still refreshed; a
                        // failed request changes nothing.
                        JSONArray itemArray = (JSONArray) result.get("items");
                        banks.clear();
                        if (itemArray != null && itemArray.length() > 0) {
                            int count = itemArray.length();

                            for (int i = 0; i < count; i++) {
                                JSONObject json = itemArray.getJSONObject(i);
                                BankAccountInfo bankInfo = new BankAccountInfo();
                                bankInfo.parseJson(json);
                                banks.add(bankInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bankAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isAlive()
            {
                return isViewAlive();
            }
        });
    }

    private void showSelectTitle()
    {
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("支持银行");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void bindViews(View view)
    {
        bankListView = (ListView) view.findViewById(R.id.listV_allbanks_show);

        bankAdapter = new BankAdapter();
        bankListView.setAdapter(bankAdapter);
    }

    class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return banks.size();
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
            // Each row keeps its child views in a ViewHolder stored as the view's tag, so a
            // recycled row skips the lookups.
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_allbanks_item, null);
                holder = new ViewHolder();

                holder.nameText = (TextView) convertView.findViewById(R.id.tv_allbanks_banks);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_allbanks_cb);
                holder.logoImage = (ImageView) convertView.findViewById(R.id.img_allbanks_imgshow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = banks.get(position).bankName;
            holder.nameText.setText(name);
            String icoPath = banks.get(position).iconPath;
            if (icoPath != null && icoPath.length() > 0) {
                // The icon URL is jsonUrl followed by /image and the stored path, so a path of
                // /a.png gives jsonUrl/image/a.png. An empty or null path shows ic_launcher
                // instead.
                String imageUrl = MallRequest.jsonUrl + "/image" + icoPath;
                ImageLoaderUtils.displayImage2(imageUrl, holder.logoImage, true);
            }
            else {
                holder.logoImage.setImageResource(R.drawable.ic_launcher);
            }

            // The list's item listener is replaced each time a row is built, so only one listener
            // is active at a time.
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedIndex = i;
                    bankAdapter.notifyDataSetChanged();

                    // The caller receives the bank object from the list itself. Back then returns
                    // to the caller, whose visibility change fills the form.
                    addBankFragment.setSelectedBank(banks.get(selectedIndex));
                    getActivity().onBackPressed();
                }
            });
            // The check state is set in both branches because a recycled row would otherwise keep
            // the previous row's mark.
            if (selectedIndex == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    public class ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
        public ImageView logoImage;
    }

    public void setCallerFragment(AddBankcardFragment addBankFragment)
    {
        this.addBankFragment = addBankFragment;
    }

    @Override
    public void onVisibilityChanged(int visibility)
    {
        showSelectTitle();
    }

}
