/*
 * Shows one row per hot game, with its title, its play count and a logo loaded from a URL. The
 * adapter keeps the caller's list object, not a copy, so the count and the rows follow whatever
 * that list holds when the list widget asks for them.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ui.HomePageFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {

	private Context context;
    private final LayoutInflater inflater;
    private ArrayList<HomePageFragment.HotGame> games;

	class GameListHolder {
        ImageView icon;
        TextView title;
        TextView playCount;
    }
	
	public GameListAdapter(Context context, ArrayList<HomePageFragment.HotGame> hotGames) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.games = hotGames;
    }

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		GameListHolder holder;
		
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the tag.
		if (view == null) {
            view = inflater.inflate(R.layout.list_item_gameonline, null);
            
            holder = new GameListHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_gameIcon);
            holder.title = (TextView) view.findViewById(R.id.tv_gameTitle);
            holder.playCount = (TextView) view.findViewById(R.id.tv_gamePlayCount);
            
            view.setTag(holder);
        }
        else {
        	holder = (GameListHolder)view.getTag();
        }
        
        HomePageFragment.HotGame game = games.get(i);
        holder.title.setText(game.title);
        // The number is joined to a fixed text suffix, so a count of 1200 shows "1200" followed by
        // that suffix.
        holder.playCount.setText(game.playCount + "人玩过");
        // Passes the logo URL and the target view to ImageLoaderUtils.displayImage2, with false as
        // the third argument.
        ImageLoaderUtils.displayImage2(game.logo, holder.icon, false);
        
        return view;
	}

}
