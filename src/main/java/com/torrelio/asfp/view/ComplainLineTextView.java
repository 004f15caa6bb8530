package com.torrelio.asfp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torrelio.asfp.util.NewlineViewGroup;
import com.torrelio.asfp.vo.BaseData;

import java.util.List;

/**
 * One tappable item per complaint reason, wrapped onto lines. A tap marks that item as the only
 * chosen one and reports its name and code.
 */
public class ComplainLineTextView extends NewlineViewGroup {
	private static final int NORMAL = 0xffeeeeee;
	private static final int CHOSEN = 0xff8bc34a;
	private OnChildViewClickListener listener;

	public interface OnChildViewClickListener {
		void onClick(String value, String code);
	}

	public ComplainLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, List<BaseData.WholeInfo> infos) {
		removeAllViews();
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		for (final BaseData.WholeInfo info : infos) {
			TextView item = new TextView(context);
			item.setText(info.getValName());
			item.setPadding(pad * 2, pad, pad * 2, pad);
			item.setBackgroundColor(NORMAL);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < getChildCount(); i++) {
						getChildAt(i).setBackgroundColor(NORMAL);
					}
					v.setBackgroundColor(CHOSEN);
					if (listener != null) {
						listener.onClick(info.getValName(), info.getValCode());
					}
				}
			});
			addView(item);
		}
	}

	public void setOnChildViewClickLiner(OnChildViewClickListener listener) {
		this.listener = listener;
	}
}
