/*
 * Shows a fixed two-entry menu, team and table, and opens the matching screen when an entry is
 * tapped, bringing an existing instance forward if there is one.
 */
package com.renmelio.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renmelio.R;
import com.renmelio.data.MoreItem;
import com.renmelio.gui.MoreAdapter;

import java.util.Vector;

public class MoreForm extends MasterForm {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.more);
        lblCaption.setText(R.string.more);
        
        // The order of these entries must match the position cases in the click listener below.
        Vector<MoreItem> contentItems = new Vector<MoreItem>();
        contentItems.add(new MoreItem(getString(R.string.team), R.drawable.tabbar_team_p));
        contentItems.add(new MoreItem(getString(R.string.table), R.drawable.tabbar_tab_p));
        
        ListView lstMore = (ListView) findViewById(R.id.lstMore);
        final MoreAdapter moreAdapter = new MoreAdapter(context, contentItems);
        lstMore.setAdapter(moreAdapter);
        lstMore.setDivider(getResources().getDrawable(R.drawable.table_list_divider));
        lstMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// Position 0 is the team entry and 1 the table entry; any other position does
				// nothing.
				switch (position) {
					case 0: {
						Intent teamIntent = new Intent(context, TeamForm.class);
						// REORDER_TO_FRONT reuses an open instance of the screen instead of
						// creating a new one.
						teamIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(teamIntent);
						break;
					}
					case 1: {
						Intent tableIntent = new Intent(context, TableForm.class);
						tableIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(tableIntent);
						break;
					}
				}
			}
		});
	}
}
