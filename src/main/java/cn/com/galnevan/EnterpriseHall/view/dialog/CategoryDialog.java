package cn.com.galnevan.EnterpriseHall.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.galnevan.EnterpriseHall.R;

import java.util.List;

/**
 * Lists the app store's categories; a tap picks one and closes the list.
 */
public class CategoryDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnCategorySelectedListener {
		void onCategorySelected(int index);
	}

	private OnCategorySelectedListener listener;

	public CategoryDialog(Context context, int theme, List<String> categories) {
		super(context, theme);
		setContentView(R.layout.category_dialog);
		ListView listView = (ListView) findViewById(R.id.lv_category);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.category_item, R.id.tv_category, categories));
		listView.setOnItemClickListener(this);
	}

	public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onCategorySelected(position);
		}
		dismiss();
	}
}
