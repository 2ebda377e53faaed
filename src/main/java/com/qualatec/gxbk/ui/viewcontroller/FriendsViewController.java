/*
 * Shows one ListView that switches between a fans list and a follower list for the user in the
 * passed bundle, driven by two tab buttons. curView decides which list loadViewData fetches and
 * which list sendDataToView hands to the adapter, so it must be set before loadView is called.
 * Each list is fetched at most once, up to length entries from offset 0, then kept in a field and
 * reused on later switches. addFollower and removeFollower let row listeners keep the cached
 * follower list and the visible rows in step after a follow change.
 */
package com.qualatec.gxbk.ui.viewcontroller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.qualatec.gxbk.R;
import com.qualatec.gxbk.ability.adapter.SimpleListViewAdapter;
import com.qualatec.gxbk.business.BusinessControl;
import com.qualatec.gxbk.business.adapt.AdapterConfig;
import com.qualatec.gxbk.business.adapt.FriendsListViewAdapter;
import com.qualatec.gxbk.ui.viewcontroller.base.AsyncLoadViewController;

import java.util.List;
import java.util.Map;

public class FriendsViewController extends AsyncLoadViewController implements View.OnClickListener {
	
	/**
	 * Values for curView, only ever compared for equality.
	 */
	public static final int LISTVIEW_FANS = 0xd001;
	public static final int LISTVIEW_FOLLOWER = 0xd002;
	
	private ListView friends_list;
	private Button myFans_but;
	private Button myFollower_but;
	
	private Bundle userInfo;
	
	private int curView;
	
	/**
	 * Maximum number of entries requested per list, always from offset 0.
	 */
	private int length = 100;

	/**
	 * Null until fetched; if a fetch returns null, the list is requested again on the next load.
	 */
	private List<Map<String, String>> fans_list_data;

	private List<Map<String, String>> follower_list_data;
	
	public ListView getCurListView(){
		return this.friends_list;
	}
	
	public int getCurViewId(){
		return this.curView;
	}
	
	public FriendsViewController(Context context, Bundle bundle) {
		super(context, R.layout.per_right_friend);
		this.userInfo = bundle;
		
		friends_list = (ListView)findViewById(R.id.fans_list);
		Map<Integer, String> srcMap = AdapterConfig.getMyFriendsConfig();
		friends_list.setAdapter(new FriendsListViewAdapter(context, R.layout.per_right_listlayout, null, srcMap, this));
		
		myFans_but = (Button)findViewById(R.id.myfans_but);
		myFans_but.setOnClickListener(this);
		myFollower_but = (Button)findViewById(R.id.myfollower_but);
		myFollower_but.setOnClickListener(this);
		
		this.curView = LISTVIEW_FANS;
		loadView(null);
	}
	
	/**
	 * Does nothing until the follower list has been fetched. The row goes into the adapter only
	 * while the follower tab is showing; otherwise it appears from the cached list on the next
	 * switch.
	 */
	public void addFollower(Map<String, String> newFollower){
		if(this.follower_list_data != null){
			this.follower_list_data.add(newFollower);
			if(this.curView == LISTVIEW_FOLLOWER){
				((SimpleListViewAdapter)friends_list.getAdapter()).addOneData(newFollower);
			}
		}
	}
	
	/**
	 * Removes the first entry whose USER_ID matches, and the break right after the removal stops
	 * the for-each from continuing over the changed list, which would throw
	 * ConcurrentModificationException. The adapter row is removed by viewItemId only while the
	 * follower tab is showing.
	 */
	public void removeFollower(String userId, long viewItemId){
		if(this.follower_list_data != null){
			for(Map<String, String> userMap : this.follower_list_data){
				if(userMap.get("USER_ID").equals(userId)){
					this.follower_list_data.remove(userMap);
					break;
				}
			}
			if(this.curView == LISTVIEW_FOLLOWER){
				((SimpleListViewAdapter)friends_list.getAdapter()).removeDate(viewItemId);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		// A click on the tab that is already active returns early, so the list is not reloaded.
		// Any other id still reaches loadView with curView unchanged.
		switch(v.getId()){
		case R.id.myfans_but:
			if(curView == LISTVIEW_FANS){
				return;
			}else{
				curView = LISTVIEW_FANS;
				changeEffect(v, myFollower_but);
				
			}
			break;
		case R.id.myfollower_but:
			if(curView == LISTVIEW_FOLLOWER){
				return;
			}else{
				curView = LISTVIEW_FOLLOWER;
				changeEffect(v, myFans_but);
				
			}
			break;
		default:
			break;
		}
		//重新加载listview
		loadView(null);
	}
	
	/**
	 * Swaps the backgrounds of the two buttons and of their parent views. The unselected ones are
	 * read first so they are not lost when overwritten.
	 */
	private void changeEffect(View selectedView, View unSelectedView){
		Drawable selDrawable = unSelectedView.getBackground();
    	Drawable selBgDrawable = ((ViewGroup)unSelectedView.getParent()).getBackground();
		unSelectedView.setBackgroundDrawable(selectedView.getBackground());
		((ViewGroup)unSelectedView.getParent()).setBackgroundDrawable(((ViewGroup)selectedView.getParent()).getBackground());
		selectedView.setBackgroundDrawable(selDrawable);
		((ViewGroup)selectedView.getParent()).setBackgroundDrawable(selBgDrawable);
	}

	@Override
	protected void loadViewData(Bundle bundle) {
		// Fetches only the list for curView and only while it is still null, so switching back to
		// a tab does not call BusinessControl again.
		String user_id = this.userInfo.getString("USER_ID");
		switch(curView){
		case LISTVIEW_FANS:
			if(this.fans_list_data == null){
				this.fans_list_data = BusinessControl.getFansInfo(this.getContext(), user_id, 0, length);
			}
			break;
		case LISTVIEW_FOLLOWER:
			if(this.follower_list_data == null){
				this.follower_list_data = BusinessControl.getFollowersInfo(this.getContext(), user_id, 0, length);
			}
			break;
		}
		
	}

	@Override
	protected void sendDataToView(Bundle bundle) {
		// Hands the cached list for curView to the adapter. When that list is null, the adapter
		// keeps its previous data but is still told to refresh.
		switch(curView){
		case LISTVIEW_FANS:
			if(this.fans_list_data != null){
				((SimpleListViewAdapter)friends_list.getAdapter()).setData(this.fans_list_data);
			}
			break;
		case LISTVIEW_FOLLOWER:
			if(this.follower_list_data != null){
				((SimpleListViewAdapter)friends_list.getAdapter()).setData(this.follower_list_data);
			}
			break;
		}
		((SimpleListViewAdapter)friends_list.getAdapter()).notifyDataSetChanged();
	}
	
	

}
