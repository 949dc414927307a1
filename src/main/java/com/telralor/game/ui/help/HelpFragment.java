/*
 * Shows a grouped help list built from a JSON document fetched over HTTP and opens its entries by
 * type. setSource and setTitleText must be called before the view is created; createView then sets
 * up the list and click handling and calls loadHelp, whose response callback fills the items list
 * through parseHelpJson and refreshes the adapter. items is one flat list in which each group
 * header is followed by its entries, and HelpAdapter renders it with two view types. Tapping an
 * entry of type "json" opens a nested HelpFragment on that URL, "html" opens the URL, and "txt"
 * fetches the text and shows it in HelpContentFrag.
 */
package com.telralor.game.ui.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends FragmentRoot {

    /**
     * Each type picks a JSON file name under staticUrl + "/help/" when no custom URL is set.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_SELLER = 1;
    public final static int TYPE_WORKER = 2;
    public final static int TYPE_PROMOTION = 3;
    /**
     * Used for nested lists opened from a "json" entry, where the full URL arrives as customUrl.
     */
    public final static int TYPE_INLINE_JSON = 100;

    View contentView;

    ListView listView;
    HelpAdapter adapter;

    int type = TYPE_DEFAULT;
    /**
     * Empty means the file is chosen by type; any non-empty value overrides type.
     */
    String customUrl = "";
    String title = "帮助";

    ArrayList<HelpItem> items = new ArrayList<HelpItem>();

    /**
     * A null URL keeps the previous customUrl.
     */
    public void setSource(int type, String customUrl) {
        this.type = type;
        if (customUrl != null) {
            this.customUrl = customUrl;
        }
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.listview_common, container, false);
        initTitleBar();
        initListView();
        initItemClicks();
        loadHelp();
        return contentView;
    }

    @Override
    public void onVisibilityChanged(int state) {
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void initListView() {
        listView = (ListView) contentView.findViewById(R.id.product_game_lv);
        adapter = new HelpAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * One list row: a group header (isGroup true, title only) or an entry with type, title,
     * subtitle and full url; groupIndex is the position of its group in the "groups" array.
     */
    class HelpItem {
        String type = "";
        String title = "";
        String subtitle = "";
        String url = "";
        boolean isGroup;
        int groupIndex;
    }

    void loadHelp() {
        String url;

        // For example TYPE_SELLER with no custom URL gives staticUrl + "/help/help_seller.json";
        // any type without its own file name falls back to "help.json".
        if (customUrl.length() > 0) {
            url = customUrl;

        } else {
            String jsonFileName = "help.json";
            if (type == TYPE_DEFAULT) {
                jsonFileName = "help.json";
            } else if (type == TYPE_SELLER) {
                jsonFileName = "help_seller.json";
            } else if (type == TYPE_WORKER) {
                jsonFileName = "help_worker.json";
            } else if (type == TYPE_PROMOTION) {
                jsonFileName = "help_tuiguang.json";
            } else if (type == TYPE_INLINE_JSON) {
            }

            url = MallRequest.staticUrl + "/help/" + jsonFileName;
        }

        MallRequest req = new MallRequest(url, 0);
        req.execute(new ActionListener() {
            @Override
            public boolean isAlive() {
                // The request is given the fragment's view state through isViewAlive.
                return isViewAlive();
            }

            @Override
            public void onAction(Object result, String response, boolean success) {
                parseHelpJson(response);
            }
        });
    }

    /**
     * Expects an object with "folder" and a "groups" array, each group holding "title" and an
     * "items" array of objects with "type", "url", "title" and "subtitle". Each group adds one
     * header row and then its entries; entries whose type is not "txt", "json" or "html" are
     * skipped. Rows are appended to items.
     */
    private void parseHelpJson(String jsonResult) {
        try {
            JSONObject j = new JSONObject(jsonResult);
            String folder = JsonUtil.getString(j, "folder");
            JSONArray g = j.getJSONArray("groups");
            int groupCount = g.length();
            for (int i = 0; i < groupCount; i++) {
                JSONObject group = (JSONObject) g.get(i);
                String groupTitle = JsonUtil.getString(group, "title");

                HelpItem help = new HelpItem();
                help.isGroup = true;
                help.title = groupTitle;
                help.groupIndex = i;
                items.add(help);

                JSONArray its = group.getJSONArray("items");
                int itemCount = its.length();
                for (int j1 = 0; j1 < itemCount; j1++) {
                    JSONObject item = (JSONObject) its.get(j1);
                    String type = JsonUtil.getString(item, "type");
                    if (type.equals("txt") || type.equals("json") || type.equals("html")) {
                        String url = JsonUtil.getString(item, "url");
                        String title = JsonUtil.getString(item, "title");
                        String subTitle = JsonUtil.getString(item, "subtitle");

                        help = new HelpItem();
                        help.groupIndex = i;
                        help.isGroup = false;
                        help.title = title;
                        help.subtitle = subTitle;
                        help.type = type;

                        // A relative url is made absolute under the document's folder, for example
                        // folder "faq" and url "a.txt" give staticUrl + "/help/faq/a.txt"; an
                        // empty url stays empty and openItem then ignores the tap.
                        if (url.length() > 0) {
                            help.url = MallRequest.staticUrl + "/help/" + folder + "/" + url;
                        }

                        items.add(help);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether parsing succeeded or failed, so the list shows whatever rows were
        // collected.
        refreshList();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void initItemClicks() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpItem item = adapter.itemAt(position);
                // Header rows are not clickable.
                if (item == null || item.isGroup) {
                    return;
                }

                openItem(item);
            }
        });
    }

    private void openItem(HelpItem item) {
        // Entries without a url do nothing.
        if (item.url.length() == 0) {
            return;
        }

        if (item.type.equals("json")) {
            // The nested list loads item.url directly as its custom URL and uses the entry title
            // as its own title.
            HelpFragment frag = new HelpFragment();
            frag.setSource(TYPE_INLINE_JSON, item.url);
            frag.setTitleText(item.title);
            FragmentNavigator.replaceFragment(this, frag, 0, false);

        } else if (item.type.equals("html")) {
            CommonUtils.openUrl(getActivity(), this, item.url);

        } else {
            // Any other type, in practice "txt", is fetched as plain text; the loading indicator
            // is hidden when the response arrives, and only a successful response opens
            // HelpContentFrag with the raw text.
            showLoading(true, false);

            MallRequest req = new MallRequest(item.url, 0);
            req.execute(new ActionListener() {
                @Override
                public boolean isAlive() {
                    return isViewAlive();
                }

                @Override
                public void onAction(Object result, String response, boolean success) {
                    showLoading(false, false);

                    if (success) {
                        HelpContentFrag frag = new HelpContentFrag();
                        frag.setContent(response);

                        FragmentNavigator.gotoFragment(HelpFragment.this, frag, 0, false);
                    }
                }
            });
        }
    }

    /**
     * Reads the outer items list directly, so rows change only when items changes and
     * notifyDataSetChanged is called.
     */
    private class HelpAdapter extends BaseAdapter {

        private final static int TYPE_TITLE = 0;
        private final static int TYPE_ITEM = 1;

        public HelpAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns, TYPE_TITLE and TYPE_ITEM, so
            // ListView recycles each row kind separately.
            return 2;
        }

        public boolean isTitleAt(int position) {
            HelpItem item = items.get(position);
            return item.isGroup;
        }

        @Override
        public int getItemViewType(int position) {
            return isTitleAt(position) ? TYPE_TITLE : TYPE_ITEM;
        }

        public HelpItem itemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the entry layout or the header layout for the row's kind.
         */
        private View inflateItemView(int position) {
            View v;

            if (getItemViewType(position) == TYPE_ITEM) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.listview_title_item, null);
            }

            return v;
        }


        /**
         * Entries fill only lv_item_title; headers fill text and sub_text, and sub_text is hidden
         * when empty, which holds for every header built by parseHelpJson.
         */
        public void bindView(View v, int position) {
            HelpItem item = itemAt(position);

            if (getItemViewType(position) == TYPE_ITEM) {
                TextView title = (TextView) v.findViewById(R.id.lv_item_title);
                title.setText(item.title);
            } else {
                TextView title = (TextView) v.findViewById(R.id.text);
                title.setText(item.title);

                TextView subtitle = (TextView) v.findViewById(R.id.sub_text);
                if (item.subtitle.length() == 0) {
                    subtitle.setVisibility(View.GONE);
                } else {
                    subtitle.setText(item.subtitle);
                    subtitle.setVisibility(View.VISIBLE);
                }
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as is; ListView passes only views of the same view
            // type, so bindView finds the ids it expects.
            if (convertView == null) {
                convertView = inflateItemView(position);
            }

            bindView(convertView, position);
            return convertView;
        }
    }

}
