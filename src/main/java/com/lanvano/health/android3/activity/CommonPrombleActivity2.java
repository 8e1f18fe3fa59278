/*
 * Shows the questions of one problem category handed over by CommonPrombleActivity and opens the
 * tapped question's page in WebViewActivity. The category arrives as a serializable intent extra;
 * its name becomes the title and its detail list fills the list view.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonProblemAdapter2;
import com.lanvano.health.android3.entity.CommonProblemBean;

public class CommonPrombleActivity2 extends BaseActivity {
	CommonProblemBean bean;
	ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_problem);
		// The category extra is needed; its name and list are used right below.
		bean = (CommonProblemBean) getIntent().getSerializableExtra("CommonProblemBean");
		initTitleBar(bean.problemtypename);
		mListView = (ListView) findViewById(R.id.common_problem_list);
		mListView.setAdapter(new CommonProblemAdapter2(this, bean.list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// WebViewActivity receives the question's title and content URL under the keys
				// "title" and "url".
				Intent intent = new Intent(CommonPrombleActivity2.this, WebViewActivity.class);
				CommonProblemBean.CommonProbleDetail detail = bean.list.get(position);
				intent.putExtra("title", detail.title);
				intent.putExtra("url", detail.contenturl);
				startActivity(intent);
			}
		});
	}

}
