/*
 * Shows an order's game image in an ImageView, taking the image URL from callback data looked up
 * by the order's game name and category. When that data is not yet held, it asks the game data
 * manager to load the game, then repeats the lookup once the load reports success; otherwise it
 * shows the image at once.
 */
package com.telralor.game.ui.order;

import android.widget.ImageView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.util.ImageLoaderUtils;

public class OrderImageLoader
{
    public static void loadOrderImage(final FragmentRoot fragment, final OrderDetail order, final ImageView imgView)
    {
        FragmentCallbackData fcd_data = AccountManager.getGameDataManager().getCallbackData(order.gameName, order.category);
        if (fcd_data == null)
        {
            AccountManager.getGameDataManager().loadGame(order.gameName, new DataLoader.LoadListener()
            {
                @Override
                public boolean isAlive()
                {
                    return fragment.isViewAlive();
                }
                
                @Override
                public void onLoaded(String categoryTag, boolean dataLoaded)
                {
                    // A failed load leaves imgView as it was; no retry is made.
                    if ( dataLoaded )
                    {
                        FragmentCallbackData fcd_data = AccountManager.getGameDataManager().getCallbackData(order.gameName, order.category);
                        OrderImageLoader.showImage(fcd_data, imgView);
                    }
                }
            });
        }
        else
        {
            OrderImageLoader.showImage(fcd_data, imgView);
        }            
    }
    
    private static void showImage(FragmentCallbackData fcd_data, ImageView imgView)
    {
        // Null data or an empty imageUrl leaves the view unchanged.
        if ( fcd_data != null && fcd_data.imageUrl.length() > 0 )
        {
            ImageLoaderUtils.displayImage2(fcd_data.imageUrl, imgView, false);
        }
    }
}
