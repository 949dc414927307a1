/*
 * Shows a dialog with one worker's details (head image, name, hours, two star ratings, sex icon
 * and rank icon) and lets the user add or remove that worker through the owning fragment. The
 * caller must call setWorker, setModeAndPosition and setCallback before the dialog builds its
 * view. createView reads the worker and the mode, and onClick calls the callback. Clicking the
 * close icon only dismisses. Clicking the add-or-delete icon dismisses and then calls addWorker or
 * removeSelectedWorker on the callback, depending on the mode.
 */
package com.telralor.game.ui.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.ui.component.BaseDialog;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.zhaodd.R;

public class WorkerDetailPopWnd extends BaseDialog implements View.OnClickListener
{
	/**
	 * Mode values passed to setModeAndPosition. Until it is set, mode is 0, which createView
	 * treats like delete when choosing the icon and onClick treats as neither action.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;
	
	private int mode;
	private int  position;
	
	/**
	 * Both flags are only ever set to true just before being passed to the callback, so the
	 * callback always receives true.
	 */
	private boolean addPending;
	private boolean deletePending;
	
	private NewChooseWorkerDDFragment callback;
	private NewChooseWorkerDDFragment.Worker worker;
	
	public WorkerDetailPopWnd(Context context) {
		super(context);
	}
	
	@Override
	protected View createView(LayoutInflater inflater)
	{
		// Builds the whole view from worker at creation time. worker must be non-null, and its
		// workerScore, efficientScore, sex and authDuanwei strings must be non-null, because
		// equals is called on each of them.
		View layout = inflater.inflate(R.layout.fragment_worker_detail_pop_wnd, null);
		
		RatingBar ratingBar_Worker = (RatingBar)layout.findViewById(R.id.rb_worker_score_star);
		RatingBar ratingBar_Efficient = (RatingBar)layout.findViewById(R.id.rb_worker_efficient_score_star);
		ImageView img_head = (ImageView)layout.findViewById(R.id.img_pop_seller_head);
		TextView tv_efficient = (TextView)layout.findViewById(R.id.tv_pop_efficient_score);
		TextView tv_webname = (TextView)layout.findViewById(R.id.tv_pop_webname);
		TextView tv_workerScore = (TextView)layout.findViewById(R.id.tv_pop_worker_score);
		TextView tvTotalDdTimes = (TextView)layout.findViewById(R.id.tv_total_dd_times);
		ImageView img_delete = (ImageView)layout.findViewById(R.id.iv_deleteLocation);
		ImageView img_game_duanwei = (ImageView)layout.findViewById(R.id.img_auth_game_duanwei);
		ImageView img_show_sex = (ImageView)layout.findViewById(R.id.img_show_sex);
		ImageView img_addordelete = (ImageView)layout.findViewById(R.id.img_addordelete);
		img_delete.setOnClickListener(this);
		img_addordelete.setOnClickListener(this);
		
		String url = worker.headUrl;
        // A null or empty headUrl falls back to the bundled head_0 drawable instead of starting a
        // load.
        if (url != null && url.length() > 0) {
            ImageLoaderUtils.displayImage2(url, img_head, true);
        } else {
            img_head.setImageResource(R.drawable.head_0);
        }
        String totalDdTimesStr = "已安全代打" + worker.totalDdTimes + "小时";
        tvTotalDdTimes.setText(totalDdTimesStr);
		tv_webname.setText(worker.workerName);
		// A score of "-1" is shown as "(0)" with zero stars. Any other string is shown in
		// parentheses as given and parsed by PriceUtil.toFloat for the stars, so "4.5" gives
		// "(4.5)" and 4.5 stars. The efficiency score below follows the same rule.
		if(worker.workerScore.equals("-1"))
		{
			tv_workerScore.setText("(0)");
			float workerScore = PriceUtil.toFloat("0");
			ratingBar_Worker.setStar(workerScore);
		}
		else
		{
			tv_workerScore.setText("(" + worker.workerScore + ")");
			float workerScore = PriceUtil.toFloat(worker.workerScore);
			ratingBar_Worker.setStar(workerScore);
		}
		if(worker.efficientScore.equals("-1"))
		{
			tv_efficient.setText("(0)");
			float efficientScore = PriceUtil.toFloat("0");
			ratingBar_Efficient.setStar(efficientScore);
		}	
		else
		{
			tv_efficient.setText("(" + worker.efficientScore + ")");
			float efficientScore = PriceUtil.toFloat(worker.efficientScore);
			ratingBar_Efficient.setStar(efficientScore);
		}
		
		// Both rating bars are display-only. For the action icon that follows, only ACTION_ADD
		// gets the add image; any other mode value gets the delete image.
		ratingBar_Worker.setClickable(false);
		ratingBar_Efficient.setClickable(false);
		//设置弹出的icon
		if(this.mode == WorkerDetailPopWnd.ACTION_ADD)
		{
			img_addordelete.setImageResource(R.drawable.img_addworker);
		}
		else
		{
			img_addordelete.setImageResource(R.drawable.img_deleteworker);
		}
		// Any sex value other than the two matched strings, including an empty one, falls back to
		// the boy icon, the same as the first case.
		if(worker.sex.equals("男"))
		{
			img_show_sex.setImageResource(R.drawable.ic_boy);
		}
		else if(worker.sex.equals("女"))
		{
			img_show_sex.setImageResource(R.drawable.ic_girl);
		}
		else
		{
			img_show_sex.setImageResource(R.drawable.ic_boy);
		} 
			
		// Each listed rank string maps to its own icon by exact match. An unlisted or differently
		// spelled value falls through to ic_hege.
		String authDuanwei = worker.authDuanwei;
		if(authDuanwei.equals("铂金1"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_baijin1);
		}
		else if(authDuanwei.equals("铂金2"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_baijin2);
		}
		else if(authDuanwei.equals("铂金3"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_baijin3);
		}
		else if(authDuanwei.equals("铂金4"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_baijin4);
		}
		else if(authDuanwei.equals("铂金5"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_baijin5);
		}
		else if(authDuanwei.equals("钻石1"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_zuanshi1);
		}
		else if(authDuanwei.equals("钻石2"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_zuanshi2);
		}
		else if(authDuanwei.equals("钻石3"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_zuanshi3);
		}
		else if(authDuanwei.equals("钻石4"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_zuanshi4);
		}
		else if(authDuanwei.equals("钻石5"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_zuanshi5);
		}
		else if(authDuanwei.equals("至尊星耀1"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_xingyao1);
		}
		else if(authDuanwei.equals("至尊星耀2"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_xingyao2);
		}
		else if(authDuanwei.equals("至尊星耀3"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_xingyao3);
		}
		else if(authDuanwei.equals("至尊星耀4"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_xingyao4);
		}
		else if(authDuanwei.equals("至尊星耀5"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_xingyao5);
		}
		else if(authDuanwei.equals("最强王者"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_wangzhe);
		}
		else if(authDuanwei.equals("超凡大师"))
		{
			img_game_duanwei.setImageResource(R.drawable.ic_dashi);
		}
		else
		{
			img_game_duanwei.setImageResource(R.drawable.ic_hege);
		}
		return layout;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the two ids below have this dialog registered as their click listener in
		// createView.
		switch (v.getId())
		{
		case R.id.iv_deleteLocation:	 //删除弹出的Wnd
			{	
				dismiss();
				break;
			}
		case R.id.img_addordelete:   //添加或者删除工作人员
			{	
				// The dialog is dismissed before the callback runs. If mode is neither action,
				// nothing happens and the dialog stays open.
				if(this.mode == WorkerDetailPopWnd.ACTION_ADD)
				{
					dismiss();
					addPending = true;
					// addWorker receives the worker object itself, while removeSelectedWorker
					// below is given only the flag.
					callback.addWorker(addPending, worker);
				}
				else if(this.mode == WorkerDetailPopWnd.ACTION_DELETE)
				{
					dismiss();
					deletePending = true;
					callback.removeSelectedWorker(deletePending);
				}
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * Sets the mode that both createView and onClick read, so it has to be called before the view
	 * is created.
	 */
	public void setModeAndPosition(int mode ,int pos)
	{
		this.position = pos;
		this.mode = mode;
	}
	public void setCallback(NewChooseWorkerDDFragment callback)
	{
		this.callback = callback;
	}
	public void setWorker(NewChooseWorkerDDFragment.Worker worker)
	{
		this.worker = worker;
	}
}
