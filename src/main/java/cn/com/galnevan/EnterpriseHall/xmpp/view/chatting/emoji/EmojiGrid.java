/*
 * Shows one page of emoji as a tappable grid and reports taps to a listener. init, run from both
 * constructors, builds the adapter and fixes the grid's look. configure then sets the column count
 * and width and loads the adapter with the slice of the emoji list for the given page. Taps go
 * through onItemClick, which treats the final cell as delete and every other cell as an emoji,
 * forwarding both cases to the registered EmojiClickListener. release drops the listener and the
 * adapter, after which taps are ignored.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.util.EmojiManager;

import java.util.ArrayList;

public class EmojiGrid extends GridView implements AdapterView.OnItemClickListener{

	private Context mContext;

	EmojiAdapter adapter;
	private int numColumns;
	private int gridWidth;
	/**
	 * Number of emoji per page, and the slice length getPageItems uses.
	 */
	private int pageSize = 20;
	private int columnWidth;

	private int page;
	private int groupIndex;
	private int groupSize;

	private EmojiClickListener onEmojiItemClickListener;
	
	public EmojiGrid(Context context) {
		super(context);
		mContext  = context;
		init(context);
		
	}

	public EmojiGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext  = context;
		init(context);
	}
	
	void init(final Context context) {		
		adapter = new EmojiAdapter(context);

		this.setLayoutParams(new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setBackgroundResource(0);
		// A transparent selector means a tapped cell shows no highlight.
		this.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.setGravity(Gravity.CENTER);
		
		// init runs from the constructors before configure, so pageSize is still 20 here and the
		// column width starts at 80dp until configure replaces it.
		switch (pageSize) {
		case 20:
			columnWidth = DensityUtils.dpToPx(getContext(), 80);
			break;
		case 21:
			columnWidth = DensityUtils.dpToPx(getContext(), 43);
			break;
		}
		
		this.setColumnWidth(columnWidth);
		this.setAdapter(adapter);
		this.setOnItemClickListener(this);
		this.setPadding(DensityUtils.dpToPx(getContext(), 6), DensityUtils.dpToPx(getContext(), 6), DensityUtils.dpToPx(getContext(), 6), 0);

	}

	public final void setPanelVerticalSpacing(int spacing) {
		// Spacing is in pixels: it becomes the top padding and half of it the row gap, with 10dp
		// side padding; for example, 20 gives a top padding of 20 and a row gap of 10. Zero or
		// negative values leave the layout unchanged.
		if (spacing > 0) {
			int i = DensityUtils.dpToPxSize(this.mContext, 10.0F);
			this.setPadding(i, (int) spacing, i, 0);
			this.setVerticalSpacing((int) spacing / 2);
		}
	}	
	
	public void configure(int pageSize, int groupIndex, int groupSize, int page, int numColumns, int gridWidth){
		this.pageSize = pageSize;
		this.groupIndex = groupIndex;
		this.groupSize = groupSize;
		this.page = page;
		this.numColumns = numColumns;
		this.gridWidth = gridWidth;
		
		// Seven columns split the width evenly, and any other count gets a fourteenth of the width
		// per column; for example, a gridWidth of 700 gives 100 or 50 pixels.
		if(numColumns==7){
			setColumnWidth(gridWidth/7);
		} else {
			setColumnWidth(gridWidth/14);
		}
		
		this.setNumColumns(numColumns);
		// This must follow the pageSize assignment above, because getPageItems slices by it.
		adapter.setData(getPageItems(page));

	}
	
	// pages are numbered from 1
	private ArrayList<EmojiItem> getPageItems(int page)
	  {
		// For example, page 2 with a pageSize of 20 gives i = 20 and j = 40; if only 35 emoji
		// exist, j is cut to 35, leaving 15 items.
		int i = (page - 1) * this.pageSize;
		int j = i + this.pageSize;

		ArrayList<EmojiItem> allEmojis = EmojiManager.getInstance().getEmojis();
		// This stays null when the manager has no emoji list, and the adapter then receives null.
		ArrayList<EmojiItem> pageItems = null;
		if(allEmojis!=null) {
			if(j>allEmojis.size()) {
				j = allEmojis.size();
			}
			pageItems = new ArrayList<EmojiItem>();
			// subList is a view over the manager's list, so copying into a new list keeps the page
			// apart from later structural changes to that list.
			pageItems.addAll(allEmojis.subList(i, j));
		}
		
		return pageItems;
	  }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps do nothing until a listener is set, and nothing after release.
		if (this.adapter != null && this.onEmojiItemClickListener != null){
			
			// the last cell is the delete key
			if (position == adapter.getCount() - 1) {
				this.onEmojiItemClickListener.onDeleteSelected();
				return;
			}
			
			// Every cell except the last is taken to hold an EmojiItem, whose id and path go to
			// the listener.
			EmojiItem item = (EmojiItem) adapter.getItem(position);
			this.onEmojiItemClickListener.onEmojiSelected(item.getId(), item.getPath());
		}		
	}

	public void release() {
		// After this, onItemClick returns without acting because both fields are null.
		onEmojiItemClickListener = null;
		if (adapter != null)
			adapter.release();
		adapter = null;
	}
	
	@Override
	@TargetApi(8)
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnEmojiItemClickListener(EmojiClickListener itemClickListener) {
		this.onEmojiItemClickListener = itemClickListener;
	}
	
	public final EmojiClickListener getOnEmojiItemClickListener() {
		return this.onEmojiItemClickListener;
	}

	
	/**
	 * Callback for grid taps: onDeleteSelected for the last cell, onEmojiSelected with the tapped
	 * item's id and path otherwise.
	 */
	public static abstract interface EmojiClickListener {
	    public abstract void onDeleteSelected();
	    public abstract void onEmojiSelected(int id, String pathFile);
	}
	

}
