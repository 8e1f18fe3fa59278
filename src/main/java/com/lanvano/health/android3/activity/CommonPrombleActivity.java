/*
 * Fetches the list of problem categories for this app's package from the server and shows them in
 * a list. The JSON reply is parsed into a CommonProblemListBean; a zero return code with a
 * non-empty list fills the adapter, otherwise a toast is shown. Tapping a category passes the
 * chosen CommonProblemBean to CommonPrombleActivity2.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonProblemAdapter;
import com.lanvano.health.android3.entity.CommonProblemBean;
import com.lanvano.health.android3.entity.CommonProblemListBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ParseUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

public class CommonPrombleActivity extends BaseActivity{
	CommonProblemListBean list;
	ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_problem);
		initTitleBar(R.string.common_problem);
		mListView = (ListView) findViewById(R.id.common_problem_list);
		// The package name identifies which app's categories the server returns.
		NetWorkManager.getInstance().queryProblemType(getPackageName(), new RequestCallback() {

			@Override
			public void onSuccess(Object data) {
				String jsonstr=(String) data;
				list = ParseUtils.getCommonProbleBean(jsonstr);
				// retCode 0 marks a successful reply; an empty list with that code shows the
				// server's own message instead.
				if(list!=null&&list.mBaseBean!=null&&list.mBaseBean.retCode == 0){
					if (list.list.size()>0) {
						mListView.setAdapter(new CommonProblemAdapter(CommonPrombleActivity.this, list.list));
					}else {
						ToastUtils.showLong(mContext, list.mBaseBean.message);
					}
				}else {
					ToastUtils.showLong(mContext, R.string.dont_have_data);
				}
			}

			@Override
			public void onFail(ServerError error) {
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list is assigned in onSuccess before the adapter is set, so rows that can be
				// tapped exist only once it is non-null.
				CommonProblemBean bean = list.list.get(position);
				Intent intent = new Intent(CommonPrombleActivity.this, CommonPrombleActivity2.class);
				intent.putExtra("CommonProblemBean", bean);
				startActivity(intent);
			}
		});
	}

}
